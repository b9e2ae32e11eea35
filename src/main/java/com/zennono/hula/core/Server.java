/*
 * Maps each service category to a base URL taken from the bundled asset server_config.json. The
 * asset's top-level object is indexed by environment name, and ENVIRONMENT, "ONLINE" by default,
 * selects which entry is used. getServerUrl loads and caches that entry on its first successful
 * call, and each public getter just passes its category key. getConfig reads and parses the asset
 * again on every call and needs App.getContext() to be ready.
 */
package com.zennono.hula.core;

import com.zennono.hula.core.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class Server {

	// 环境
	public static String ENVIRONMENT = Server.ENVIRONMENT_ONLINE;
	// 模拟器
	private static final String ENVIRONMENT_SIMULATOR = "SIMULATOR";
	// 外网
	private static final String ENVIRONMENT_ONLINE = "ONLINE";
	// 公共
	private static final String ENVIRONMENT_PUBLIC = "PUBLIC";
	// 开发
	private static final String ENVIRONMENT_DEV = "DEV";
	// 测试
	private static final String ENVIRONMENT_QA = "QA";
	// 个人
	private static final String ENVIRONMENT_PERSON = "PERSON";

	// 业务
	private static final String GAME = "game";
	/**
	 * Category names are the JSON keys looked up inside the selected environment object.
	 */
	private static final String USER = "user";
	private static final String LIVE = "live";
	private static final String DYNAMIC = "dynamic";
	private static final String MESSAGE = "message";
	private static final String LOCATION = "location";
	private static final String PAYMENT = "payment";
	private static final String MAIL = "mail";
	private static final String SEARCH = "search";
	// 文件
	private static final String DOWNLOAD = "download";
	private static final String UPLOAD = "upload";
	private static final String ALLOC = "alloc";
	// 其他
	private static final String HELP = "help";
	private static final String FEEDBACK = "feedback";

	// 条款
	private static final String TERMS = "terms";
	// 协议
	private static final String LICENSE = "license";

	// 网页
	private static final String WEB = "web";

	// 服务器配置
	private static JSONObject sEnvironment;

	/**
	 * 获取游戏地址
	 */
	public static String getGameUrl() {
		return getServerUrl(GAME);
	}

	/**
	 * 获取用户地址
	 */
	public static String getUserUrl() {
		return getServerUrl(USER);
	}

	/**
	 * 获取直播地址
	 */
	public static String getLiveUrl() {
		return getServerUrl(LIVE);
	}

	/**
	 * 获取消息地址
	 */
	public static String getMsgUrl() {
		return getServerUrl(MESSAGE);
	}

	/**
	 * 获取动态地址
	 */
	public static String getDynamicUrl() {
		return getServerUrl(DYNAMIC);
	}

	/**
	 * 获取定位地址
	 */
	public static String getLocationUrl() {
		return getServerUrl(LOCATION);
	}

	/**
	 * 获取支付地址
	 */
	public static String getPaymentUrl() {
		return getServerUrl(PAYMENT);
	}

	/**
	 * 获取邮件地址
	 */
	public static String getMailUrl() {
		return getServerUrl(MAIL);
	}

	/**
	 * 获取搜索地址
	 */
	public static String getSearchUrl() {
		return getServerUrl(SEARCH);
	}

	/**
	 * 获取下载地址
	 */
	public static String getDownloadUrl() {
		return getServerUrl(DOWNLOAD);
	}

	/**
	 * 获取上传地址
	 */
	public static String getUpLoadUrl() {
		return getServerUrl(UPLOAD);
	}

	/**
	 * 获取分配地址
	 */
	public static String getAllocUrl() {
		return getServerUrl(ALLOC);
	}

	/**
	 * 获取帮助地址
	 */
	public static String getHelpUrl() {
		return getServerUrl(HELP);
	}

	/**
	 * 获取意见反馈地址
	 */
	public static String getFeedbackUrl() {
		return getServerUrl(FEEDBACK);
	}

	/**
	 * 获取用户协议地址
	 */
	public static String getTermsUrl() {
		return getServerUrl(TERMS);
	}

	/**
	 * 获取许可协议地址
	 */
	public static String getLicenseUrl() {
		return getServerUrl(LICENSE);
	}

	/**
	 * 获取服务器地址
	 */
	private static String getServerUrl(String category) {

		// The environment object is resolved once; changing ENVIRONMENT afterwards has no effect
		// on later URLs in this process.
		if (sEnvironment == null) {
			JSONObject config = getConfig();
			if (config != null) {
				// If the asset lacks the environment key, sEnvironment stays null and the asset is
				// read again on the next call.
				sEnvironment = config.optJSONObject(ENVIRONMENT);
			}
		}

		if (sEnvironment != null) {
			// optString yields "" for a missing category, the same result as when no environment
			// could be loaded.
			return sEnvironment.optString(category);
		}

		return "";
	}

	/**
	 * 获取服务器配置
	 */
	public static JSONObject getConfig() {

		BufferedReader reader = null;
		StringBuilder text = new StringBuilder();

		try {

			InputStream stream = App.getContext().getAssets().open("server_config.json");
			InputStreamReader streamReader = new InputStreamReader(stream);
			reader = new BufferedReader(streamReader);

			// Lines are appended without their line breaks; for example, {"a":1, on one line and
			// "b":2} on the next become {"a":1,"b":2}, which still parses as JSON.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				text.append(line);
			}

		} catch (IOException e) {
			// A read failure is only printed; whatever text was read so far, possibly none, still
			// goes to the parser below.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					// Closing the BufferedReader also closes the wrapped InputStreamReader and the
					// asset stream.
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return JsonUtils.toJsonObj(text.toString());

	}

}
