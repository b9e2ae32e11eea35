/*
 * Holds two server-supplied configurations: a client JSON object read by key through getInt,
 * getString and getJSONObject, and a dynamic JSON array whose entries are picked by their "type"
 * field. Each setter replaces the in-memory copy and saves it through Prefs. Each private getter
 * falls back to the saved copy when memory holds nothing, so values survive a restart. With no
 * client config the typed getters return 0 or null, and absent keys get org.json's opt defaults.
 */
package com.zennono.hula.core;

import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 动态配置
 */
public class Config {

	// 直播间主题
	private static final int CONFIG_LIVE_ROOM_SUBJECT = 1;
	// 客户端配置
	private static JSONObject mClient;
	// 动态配置
	private static JSONArray mConfig;

	// 用户
	public static String USER_KEY = "uid";
	/**
	 * Numeric type codes paired with USER_KEY and GROUP_KEY; these public fields are not final, so
	 * any caller can reassign them.
	 */
	public static int TYPE_USER = 1;
	// 群组
	public static String GROUP_KEY = "gid";
	public static int TYPE_GROUP = 2;
	// 类型
	public static String TYPE_KEY = "type";
	public static String CODE_ID = "id";

	/**
	 * 设置客户端配置
	 */
	public static void setClient(JSONObject client) {
		// A null client clears memory but keeps the saved copy, so getClient reloads the previous
		// Prefs value on the next read.
		mClient = client;
		if (client != null) {
			Prefs.saveClientConfig(client.toString());
		}
	}

	/**
	 * 设置动态配置
	 */
	public static void setConfig(JSONArray config) {
		// The same rule as setClient: null clears only memory, and getConfig() then reloads the
		// saved array.
		mConfig = config;
		if (config != null) {
			Prefs.saveConfigConfig(config.toString());
		}
	}

	/**
	 * 直播间主题
	 */
	public static String getLiveRoomSubject(String key) {
		// Finds the first dynamic entry of type 1, parses its "params" string as JSON and reads
		// key from it. Any missing step gives null, while a parsed object without the key gives
		// "".
		JSONObject config = getConfig(CONFIG_LIVE_ROOM_SUBJECT);
		if (config != null) {
			String params = config.optString("params");
			if (!StringUtils.isEmpty(params)) {
				JSONObject value = JsonUtils.toJsonObj(params);
				if (value != null) {
					return value.optString(key);
				}
			}
		}
		return null;
	}

	/**
	 * 获取App分享Url
	 */
	public static String getShareMessagerUrl() {
		return getString("messager_url");
	}
	
	/**
	 * 获取App分享Btn
	 */
	public static String getShareMessagerBtn() {
		return getString("messager_btn");
	}
	
	/**
	 * 获取App分享Title
	 */
	public static String getShareMessagerTitle() {
		return getString("messager_title");
	}
	
	/**
	 * 获取App分享SubTitle
	 */
	public static String getShareMessagerSubTitle() {
		return getString("messager_sub_title");
	}
	
	/**
	 * 获取App分享Image
	 */
	public static String getShareMessagerImage() {
		return getString("messager_image");
	}
	
	/**
	 * 获取App分享PageId
	 */
	public static String getShareMessagerPageId() {
		return getString("messager_page_id");
	}
	
	/**
	 * 获取App分享唯一标记
	 */
	public static String getCodeMark() {
		return getString("code_mark");
	}
	
	/**
	 * 获取App分享唯一链接
	 */
	public static String getCodeUrl() {
		return getString("code_url");
	}

	/**
	 * 获取声网配置
	 */
	public static String getAgoraAppId() {
		return getString("agora_app_id");
	}
	
	/**
	 * 获取声网配置
	 */
	public static String getAgoraAppId2() {
		return getString("agora_app_id2");
	}
	
	/**
	 * 获取声网配置
	 */
	public static String getAgoraAppId3() {
		return getString("agora_app_id3");
	}

	/**
	 * 获取活动信息
	 */
	public static String getActivityInfo() {
		return getString("activity");
	}

	/**
	 * 获取登录方式
	 */
	public static int getLoginWay() {
		return getInt("login_way");
	}
	
	/**
	 * 获取启动类型
	 */
	public static int getStartType() {
		return getInt("login_type");
	}
	
	/**
	 * 获取启动游戏id
	 */
	public static int getStartGameId(String key) {
		// Reads the nested "login_id" object; a missing object gives 0, and so does a missing key,
		// because optInt defaults to 0.
		JSONObject jo = getJSONObject("login_id");
		return jo == null ? 0 : jo.optInt(key);
	}
	
	// INT
	public static int getInt(String key) {
		JSONObject client = getClient();
		// 0 stands for both an absent config and an absent key, so callers cannot tell the two
		// apart.
		return client == null ? 0 : client.optInt(key);
	}

	// STRING
	public static String getString(String key) {
		JSONObject client = getClient();
		// Returns null only when there is no client config; with a config, an absent key gives ""
		// from optString.
		return client == null ? null : client.optString(key);
	}
	
	public static JSONObject getJSONObject(String key){
		JSONObject client = getClient();
		return client == null ? null : client.optJSONObject(key);
	}

	/**
	 * 获取客户端配置
	 */
	private static JSONObject getClient() {
		// Reloaded from Prefs whenever the field is null, including after setClient(null).
		if (mClient == null) {
			mClient = JsonUtils.toJsonObj(Prefs.getClientConfig());
		}
		return mClient;
	}

	/**
	 * 获取动态配置
	 */
	private static JSONObject getConfig(int type) {
		// Scans in order and returns the first entry whose "type" matches. Later duplicates are
		// ignored, and an entry without "type" counts as 0.
		JSONArray config = getConfig();
		if (config != null) {
			int count = config.length();
			for (int i = 0; i < count; i++) {
				JSONObject value = config.optJSONObject(i);
				if (value.optInt("type") == type) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * 获取动态配置
	 */
	private static JSONArray getConfig() {
		if (mConfig == null) {
			mConfig = JsonUtils.toJsonArr(Prefs.getConfigConfig());
		}
		return mConfig;
	}

}
