/*
 * Keeps the signed-in user's state in static fields and fills each one lazily from Prefs, the
 * account database or the device on first read. Writes go both ways: setters and onLogin update
 * the field and persist it through Prefs, the user cache or AccountDBManager, while onLogout
 * resets the fields and clears the saved login. Session and sync records in SessionDBManager are
 * keyed by getUid(), so those calls assume a login has set or saved the user id. The two request
 * builders gather device, version, channel and push-token details for login and registration.
 */
package com.zennono.hula.core;

import android.os.Build;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.LoginReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.SessionDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.tools.Device;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class AppData {

	// 用户标识
	private static int uid;
	// 会话
	private static String sid;
	// 硬件标识
	private static String hardId;
	// 推送Token
	private static String token;
	// 账户信息
	private static Account sAccount;
	// 用户信息
	private static UserObject sUser;
	// 纬度
	private static double sLatitude;
	// 经度
	private static double sLongitude;
	// 地址
	private static String sAddress;
	// 粉丝数
	private static int sFollowers = -1;
	// 关注数
	private static int sFollowing = -1;
	// 金币数
	private static int sGold = -1;
	// 钻石数
	private static int sDiamond = -1;

	/**
	 * 获取用户标示符
	 */
	public static Integer getUid() {

		// A value of 0 means not loaded, so while no non-zero id is stored, every call reads Prefs
		// again; onLogout writes 0 back to both the field and Prefs.
		if (uid == 0) {
			uid = Prefs.getSavedUserId();
		}

		return uid;
	}

	/**
	 * 获取会话SID
	 */
	public static String getSid() {

		// A null field means not loaded. After onLogout the saved session is "", so this returns
		// "" rather than null.
		if (sid == null) {
			sid = Prefs.getSavedSessionId();
		}

		// Callers never get null here: a missing saved session becomes "" and stays cached.
		if (sid == null) {
			sid = "";
		}

		return sid;
	}

	/**
	 * 获取用户联合ID
	 */
	public static int getUnionId() {
		// Goes through getUserModel, so the value can come from the user JSON saved in Prefs
		// before any fresh data arrives.
		UserObject user = getUserModel();
		return user.getUnionId();
	}

	/**
	 * 获取用户昵称
	 */
	public static String getNickname() {
		return getUserModel().getNickName();
	}

	/**
	 * 获取用户头像
	 */
	public static String getAvatarUrl() {
		return getUserModel().getAvatarUrl();
	}

	/**
	 * 获取用户性别
	 */
	public static int getGender() {
		return getUserModel().getSex();
	}

	/**
	 * 获取用户纬度
	 */
	public static double getLatitude() {
		return sLatitude;
	}

	/**
	 * 获取用户经度
	 */
	public static double getLongitude() {
		return sLongitude;
	}

	/**
	 * 获取用户地址
	 */
	public static String getAddress() {
		return sAddress;
	}

	/**
	 * 保存用户位置
	 */
	public static void saveLocation(double latitude, double longitude, String address) {
		// Location is held in memory only; it is not persisted, and onLogout resets it to 0, 0 and
		// null.
		sLatitude = latitude;
		sLongitude = longitude;
		sAddress = address;
	}

	/**
	 * 获取用户所在地址
	 */
	public static JSONObject getLocation() {
		// Builds a new object on every call with the keys "lat", "lon" and "name"; before any
		// saveLocation the coordinates are 0.0 and the name is null.
		JSONObject location = new JSONObject();
		JsonUtils.putDouble(location, "lat", sLatitude);
		JsonUtils.putDouble(location, "lon", sLongitude);
		JsonUtils.putString(location, "name", sAddress);
		return location;
	}

	/**
	 * 获取推送Token
	 */
	public static String getPushToken() {

		// A null token means not yet loaded from Prefs. An empty or missing saved token is then
		// replaced by the hardware id, which setPushToken also persists, so later calls read it
		// back.
		if (token == null) {
			token = Prefs.getSavedPushToken();
		}

		if (StringUtils.isEmpty(token)) {
			setPushToken(Device.getHardwareId());
		}

		return token;
	}

	/**
	 * 设置用户推送Token
	 */
	public static void setPushToken(String token) {
		// Memory and Prefs are updated together, so the next getPushToken after a restart returns
		// the same value.
		AppData.token = token;
		Prefs.setSavedPushToken(token);
	}

	/**
	 * 获取账户模型
	 */
	public static Account getAccountModel() {
		// Loaded once from AccountDBManager and then kept; onLogin replaces it, and onLogout
		// clears it so the next read queries the database again.
		if (sAccount == null) {
			sAccount = AccountDBManager.getInstance().getAccountInfo();
		}
		return sAccount;
	}

	/**
	 * 设置用户模型
	 */
	public static void setUserModel(UserObject user) {
		// A null user is ignored: the in-memory model, the saved JSON and the user cache all stay
		// unchanged.
		if (user != null) {
			sUser = user;
			// getUserModel parses this text back as JSON, so the round trip depends on
			// UserObject.toString() producing JSON.
			Prefs.setSavedUserData(user.toString());
			Cache.getUserRepository().put(user);
		}
	}

	/**
	 * 获取用户模型
	 */
	public static UserObject getUserModel() {
		// The first read rebuilds the user from the text saved by setUserModel; later reads return
		// the same cached object.
		if (sUser == null) {
			String data = Prefs.getSavedUserData();
			sUser = new UserObject(JsonUtils.toJsonObj(data));
		}
		return sUser;
	}

	/**
	 * 更新用户头像
	 */
	public static void updateUserAvatar(String url) {
		// Each update method below follows the same steps: fetch the cached model, change one
		// field, then call setUserModel so the change reaches Prefs and the user cache as well as
		// memory.
		UserObject user = getUserModel();
		user.setAvatarUrl(url);
		setUserModel(user);
	}

	/**
	 * 修改用户昵称
	 */
	public static void updateNickname(String nickname) {
		UserObject user = getUserModel();
		user.setNickName(nickname);
		setUserModel(user);
	}

	/**
	 * 修改用户性别
	 */
	public static void updateGender(int gender) {
		UserObject user = getUserModel();
		user.setSex(gender);
		setUserModel(user);
	}

	/**
	 * 修改用户年龄
	 */
	public static void updateAge(int age) {
		UserObject user = getUserModel();
		user.setAge(age);
		setUserModel(user);
	}

	/**
	 * 修改用户生日
	 */
	public static void updateBirthDay(String birthDay) {
		UserObject user = getUserModel();
		user.setBirthday(birthDay);
		setUserModel(user);
	}

	/**
	 * 修改用户签名
	 */
	public static void updateSignature(String signature) {
		UserObject user = getUserModel();
		user.setSignature(signature);
		setUserModel(user);
	}

	/**
	 * 修改用户地区
	 */
	public static void updateRegion(String region) {
		UserObject user = getUserModel();
		user.setRegion(region);
		setUserModel(user);
	}

	/**
	 * 修改用户级别
	 */
	public static void updateLevel(int level) {
		UserObject user = getUserModel();
		user.setLevel(level);
		setUserModel(user);
	}

	/**
	 * 修改用户vip
	 */
	public static void updateVip(int vip) {
		UserObject user = getUserModel();
		user.setVip(vip);
		setUserModel(user);
	}

	/**
	 * 获取用户地区
	 */
	public static String getRegion() {
		return getUserModel().getRegion();
	}

	public static int getVip() {
		return getUserModel().getVip();
	}

	/**
	 * 获取用户等级
	 */
	public static int getLevel() {
		return getUserModel().getLevel();
	}

	/**
	 * 获取用户粉丝数
	 */
	public static int getFollowers() {
		// -1 is the unloaded marker, so a stored count of 0 is read from Prefs only once; any
		// negative value forces a Prefs read.
		if (sFollowers < 0) {
			sFollowers = Prefs.getSavedUserFollowers();
		}
		return sFollowers;
	}

	/**
	 * 获取用户关注数
	 */
	public static int getFollowing() {
		if (sFollowing < 0) {
			sFollowing = Prefs.getSavedUserFollowing();
		}
		return sFollowing;
	}

	/**
	 * 设置用户社交数据
	 */
	public static void setUserSocial(int followers, int following) {
		// Memory and Prefs are written together, so both getters agree after a restart.
		sFollowers = followers;
		sFollowing = following;
		Prefs.setSavedUserFollowers(followers);
		Prefs.setSavedUserFollowing(following);
	}

	/**
	 * 获取用户金币数
	 */
	public static int getGold() {
		if (sGold < 0) {
			sGold = Prefs.getSavedUserGold();
		}
		return sGold;
	}

	/**
	 * 获取用户钻石数
	 */
	public static int getDiamond() {
		if (sDiamond < 0) {
			sDiamond = Prefs.getSavedUserDiamond();
		}
		return sDiamond;
	}

	/**
	 * 更新用户货币数
	 */
	public static void updateCurrency(int diamond, int gold) {
		// The arguments are diamond first, then gold; passing them in the other order stores each
		// amount under the other currency.
		sDiamond = diamond;
		sGold = gold;
		Prefs.setSavedUserDiamond(diamond);
		Prefs.setSavedUserGold(gold);
	}

	/**
	 * 检查是否买得起
	 */
	public static boolean isEnoughGold(int gold) {
		// Uses the cached or saved balance: with 120 gold, isEnoughGold(120) is true and
		// isEnoughGold(121) is false.
		return getGold() >= gold;
	}

	/**
	 * 检查是否买得起
	 */
	public static boolean isEnoughDiamond(int diamond) {
		return getDiamond() >= diamond;
	}

	/**
	 * 是否同步
	 */
	public static boolean needSync(int type, String target) {
		// Sync is needed until a record exists for this user, type and target; setSyncOK stores
		// "true" there.
		return !SessionDBManager.getInstance().getBooleanValue(getUid(), type, target);
	}

	/**
	 * 更新同步状态
	 */
	public static void setSyncOK(int type, String target) {
		SessionDBManager.getInstance().insertOrUpdate(getUid(), type, target, "true");
	}

	/**
	 * 删除会话
	 */
	public static void deleteSession(int type, String target) {
		SessionDBManager.getInstance().deleteSession(getUid(), type, target);
	}

	/**
	 * 清除缓存
	 */
	public static void clearSession(int type) {
		// 删除缓存目录
		PathManager.clearCache();
		// 删除会话存储
		SessionDBManager.getInstance().clearAll(type);
		// 删除朋友关系
		FriendDBManager.getInstance().clearAll(type);
	}

	/**
	 * 创建登录请求
	 */
	public static LoginReqData buildLoginRequest() {
		// Login and register requests carry the same device fields. The push token may fall back
		// to the hardware id, so deviceId and hardId can hold the same value.
		LoginReqData data = new LoginReqData();
		data.setUuid(ApolloUtils.getIMEI(App.getContext()));
		data.setAppVersion(String.valueOf(AppConfig.APP_VERSION));
		data.setPhoneModel(Build.MODEL);
		data.setSystemVersion(Build.VERSION.RELEASE);
		data.setSystemName("android");
		data.setDeviceId(getPushToken());
		data.setChannel(AppConfig.getChannel());
		data.setPlatform(AppConfig.getPlatform());
		data.setHardId(getHardId());
		data.setLanguage(Language.getLanguage());
		data.setPackageName(App.getContext().getPackageName());
		return data;
	}

	/**
	 * 创建注册请求
	 */
	public static RegisterReqData buildRegisterRequest() {
		RegisterReqData data = new RegisterReqData();
		data.setChannel(AppConfig.getChannel());
		data.setPlatform(AppConfig.getPlatform());
		data.setDeviceId(getPushToken());
		data.setUuid(ApolloUtils.getIMEI(App.getContext()));
		data.setAppVersion(String.valueOf(AppConfig.APP_VERSION));
		data.setPhoneModel(Build.MODEL);
		data.setSystemVersion(Build.VERSION.RELEASE);
		data.setSystemName("android");
		data.setHardId(getHardId());
		data.setLanguage(Language.getLanguage());
		data.setPackageName(App.getContext().getPackageName());
		return data;
	}

	/**
	 * 保存注册手机信息
	 */
	public static void saveRegisterInfo(RegisterReqData data, int step) {
		// 手机号注册
		if (data.getAuthType() == 1) {
			// Only auth type 1 stores its parameters and step; any other auth type leaves Prefs
			// untouched.
			Prefs.saveUserRegisterInfo(data.getParams());
			// 更新第几步
			Prefs.setUserRegisterStep(step);
		}
	}

	/**
	 * 获取硬件标识
	 */
	public static String getHardId() {
		// Read from the device once and cached for the process; unlike the other fields, onLogout
		// does not clear it.
		if (hardId == null) {
			hardId = Device.getHardwareId();
		}
		return hardId;
	}

	/**
	 * 登录数据
	 */
	public static void onLogin(int id, String session, Account account, UserObject user) {
		// Fields are set before any persistence, so getUid() below returns the new id. For
		// example, logging in as 1001 stores the account under 1001 even if another id was cached.
		uid = id;
		sid = session;
		sAccount = account;
		sUser = user;

		// 设置用户缓存
		setUserModel(user);

		// 保存登录信息
		Prefs.setSavedUserId(id);
		// The session id is saved next to the user id, so getUid and getSid can restore both after
		// a restart.
		Prefs.setSavedSessionId(session);

		// 清除登录状态
		AccountDBManager.getInstance().clearLoginState();
		// 添加最新账户
		AccountDBManager.getInstance().setAccountInfo(getUid(), account);

		// 超过3个自动删除ID最小的
		if (AccountDBManager.getInstance().getAccountCount() > 3) {
			// At most one row is removed per login: with four stored accounts, the one returned by
			// getFirstId is deleted and three remain.
			int firstId = AccountDBManager.getInstance().getFirstId();
			AccountDBManager.getInstance().deleteItem(firstId);
		}

	}

	/**
	 * 关闭登录
	 */
	public static void onLogout() {
		// Lazy fields go back to null or 0 so their getters start over; hardId is kept.
		uid = 0;
		sid = null;
		token = null;
		sAccount = null;
		sUser = null;
		sLatitude = 0;
		sLongitude = 0;
		sAddress = null;
		sFollowers = 0;
		sFollowing = 0;
		sGold = 0;
		sDiamond = 0;

		// Besides the user cache, the saved id becomes 0 and the session becomes "", the same
		// empty values getUid and getSid start from.
		Cache.clear();
		Prefs.setSavedUserId(0);
		Prefs.setSavedSessionId("");
		AccountDBManager.getInstance().clearLoginState();
	}

}
