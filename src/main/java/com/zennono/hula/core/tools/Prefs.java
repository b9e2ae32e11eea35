package com.zennono.hula.core.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennono.hula.core.App;

/**
 * Everything the app keeps between runs in one SharedPreferences file. A value never saved reads
 * as 0, false or null.
 */
public class Prefs {

    private static final String NAME = "hula_prefs";

    private static SharedPreferences getPrefs() {
        return App.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
    // Logged-in user
    public static int getSavedUserId() {
        return getPrefs().getInt("user_id", 0);
    }

    public static void setSavedUserId(int value) {
        getPrefs().edit().putInt("user_id", value).apply();
    }
    public static String getSavedSessionId() {
        return getPrefs().getString("session_id", null);
    }

    public static void setSavedSessionId(String value) {
        getPrefs().edit().putString("session_id", value).apply();
    }
    public static String getSavedPushToken() {
        return getPrefs().getString("push_token", null);
    }

    public static void setSavedPushToken(String value) {
        getPrefs().edit().putString("push_token", value).apply();
    }
    public static String getSavedUserData() {
        return getPrefs().getString("user_data", null);
    }

    public static void setSavedUserData(String value) {
        getPrefs().edit().putString("user_data", value).apply();
    }
    public static int getSavedUserDiamond() {
        return getPrefs().getInt("user_diamond", 0);
    }

    public static void setSavedUserDiamond(int value) {
        getPrefs().edit().putInt("user_diamond", value).apply();
    }
    public static int getSavedUserGold() {
        return getPrefs().getInt("user_gold", 0);
    }

    public static void setSavedUserGold(int value) {
        getPrefs().edit().putInt("user_gold", value).apply();
    }
    public static int getSavedUserFollowers() {
        return getPrefs().getInt("user_followers", 0);
    }

    public static void setSavedUserFollowers(int value) {
        getPrefs().edit().putInt("user_followers", value).apply();
    }
    public static int getSavedUserFollowing() {
        return getPrefs().getInt("user_following", 0);
    }

    public static void setSavedUserFollowing(int value) {
        getPrefs().edit().putInt("user_following", value).apply();
    }
    public static boolean isSessionExpired() {
        return getPrefs().getBoolean("session_expired", false);
    }

    public static void setSessionExpired(boolean value) {
        getPrefs().edit().putBoolean("session_expired", value).apply();
    }
    public static String getUserSetting() {
        return getPrefs().getString("user_setting", null);
    }

    public static void saveUserSetting(String value) {
        getPrefs().edit().putString("user_setting", value).apply();
    }
    // Server config and versions
    public static String getClientConfig() {
        return getPrefs().getString("client_config", null);
    }

    public static void saveClientConfig(String value) {
        getPrefs().edit().putString("client_config", value).apply();
    }
    public static String getConfigConfig() {
        return getPrefs().getString("config_config", null);
    }

    public static void saveConfigConfig(String value) {
        getPrefs().edit().putString("config_config", value).apply();
    }
    public static String getVersionData() {
        return getPrefs().getString("version_data", null);
    }

    public static void saveVersionData(String value) {
        getPrefs().edit().putString("version_data", value).apply();
    }
    public static int getTaskVersion() {
        return getPrefs().getInt("task_version", 0);
    }

    public static void saveTaskVersion(int value) {
        getPrefs().edit().putInt("task_version", value).apply();
    }
    public static int getItemVersion() {
        return getPrefs().getInt("item_version", 0);
    }

    public static void saveItemVersion(int value) {
        getPrefs().edit().putInt("item_version", value).apply();
    }
    public static int getVipVersion() {
        return getPrefs().getInt("vip_version", 0);
    }

    public static void saveVipVersion(int value) {
        getPrefs().edit().putInt("vip_version", value).apply();
    }
    public static int getLevelVersion() {
        return getPrefs().getInt("level_version", 0);
    }

    public static void saveLevelVersion(int value) {
        getPrefs().edit().putInt("level_version", value).apply();
    }
    public static int getPermissionVersion() {
        return getPrefs().getInt("permission_version", 0);
    }

    public static void savePermissionVersion(int value) {
        getPrefs().edit().putInt("permission_version", value).apply();
    }
    public static int getLiveTagVersion() {
        return getPrefs().getInt("live_tag_version", 0);
    }

    public static void saveLiveTagVersion(int value) {
        getPrefs().edit().putInt("live_tag_version", value).apply();
    }
    public static int getLiveThemeVersion() {
        return getPrefs().getInt("live_theme_version", 0);
    }

    public static void saveLiveThemeVersion(int value) {
        getPrefs().edit().putInt("live_theme_version", value).apply();
    }
    // Registration
    public static String getUserRegisterInfo() {
        return getPrefs().getString("register_info", null);
    }

    public static void saveUserRegisterInfo(String value) {
        getPrefs().edit().putString("register_info", value).apply();
    }
    public static int getUserRegisterStep() {
        return getPrefs().getInt("register_step", 0);
    }

    public static void setUserRegisterStep(int value) {
        getPrefs().edit().putInt("register_step", value).apply();
    }
    public static String getCaptchaInfo() {
        return getPrefs().getString("captcha_info", null);
    }

    public static void saveCaptchaInfo(String value) {
        getPrefs().edit().putString("captcha_info", value).apply();
    }
    public static String getLastPhone() {
        return getPrefs().getString("last_phone", null);
    }

    public static void saveLastPhone(String value) {
        getPrefs().edit().putString("last_phone", value).apply();
    }
    // Friends, chat and posts
    public static String getApplyContent() {
        return getPrefs().getString("apply_content", null);
    }

    public static void setApplyContent(String value) {
        getPrefs().edit().putString("apply_content", value).apply();
    }
    public static String getChatGlobalBackground() {
        return getPrefs().getString("chat_background", null);
    }

    public static void saveChatGlobalBackground(String value) {
        getPrefs().edit().putString("chat_background", value).apply();
    }
    public static boolean hasNewDynamic() {
        return getPrefs().getBoolean("new_dynamic", false);
    }

    public static void setNewDynamic(boolean value) {
        getPrefs().edit().putBoolean("new_dynamic", value).apply();
    }
    public static String getTopicDynamicId() {
        return getPrefs().getString("topic_dynamic_id", null);
    }

    public static void setTopicDynamicId(String value) {
        getPrefs().edit().putString("topic_dynamic_id", value).apply();
    }
    public static String getTopicCommentId() {
        return getPrefs().getString("topic_comment_id", null);
    }

    public static void setTopicCommentId(String value) {
        getPrefs().edit().putString("topic_comment_id", value).apply();
    }
    public static int getTopicMessageCount() {
        return getPrefs().getInt("topic_message_count", 0);
    }

    public static void setTopicMessageCount(int value) {
        getPrefs().edit().putInt("topic_message_count", value).apply();
    }
    public static boolean getTopicToMoments() {
        return getPrefs().getBoolean("topic_to_moments", false);
    }

    public static void setTopicToMoments(boolean value) {
        getPrefs().edit().putBoolean("topic_to_moments", value).apply();
    }
    public static long getGiftConsumePromptTime() {
        return getPrefs().getLong("gift_prompt_time", 0L);
    }

    public static void setGiftConsumePromptTime(long value) {
        getPrefs().edit().putLong("gift_prompt_time", value).apply();
    }
    public static String getLiveMusic() {
        return getPrefs().getString("live_music", null);
    }

    public static void setLiveMusic(String value) {
        getPrefs().edit().putString("live_music", value).apply();
    }
    // Notifications
    public static long getLastMainTime() {
        return getPrefs().getLong("last_main_time", 0L);
    }

    public static void setLastMainTime(long value) {
        getPrefs().edit().putLong("last_main_time", value).apply();
    }
    public static long getNotificationStartTime() {
        return getPrefs().getLong("notification_start_time", 0L);
    }

    public static void setNotificationStartTime(long value) {
        getPrefs().edit().putLong("notification_start_time", value).apply();
    }
    public static long getNotificationDayTime() {
        return getPrefs().getLong("notification_day_time", 0L);
    }

    public static void setNotificationDayTime(long value) {
        getPrefs().edit().putLong("notification_day_time", value).apply();
    }
    public static long getNotificationTodayTime() {
        return getPrefs().getLong("notification_today_time", 0L);
    }

    public static void setNotificationTodayTime(long value) {
        getPrefs().edit().putLong("notification_today_time", value).apply();
    }
    /**
     * Shown once: true until setFirstDiscoverPage is called.
     */
    public static boolean isFirstDiscoverPage() {
        return getPrefs().getBoolean("first_discover_page", true);
    }

    public static void setFirstDiscoverPage() {
        getPrefs().edit().putBoolean("first_discover_page", false).apply();
    }

    public static boolean isFirstGamePage() {
        return getPrefs().getBoolean("first_game_page", true);
    }

    public static void setFirstGamePage() {
        getPrefs().edit().putBoolean("first_game_page", false).apply();
    }

    // Values kept per key
    public static String getApplyRemark(int uid) {
        return getPrefs().getString("apply_remark_" + uid, null);
    }

    public static void setApplyRemark(int uid, String remark) {
        getPrefs().edit().putString("apply_remark_" + uid, remark).apply();
    }

    public static long getTaskUpdateTime(String key) {
        return getPrefs().getLong("task_time_" + key, 0L);
    }

    public static void setTaskUpdateTime(String key, long time) {
        getPrefs().edit().putLong("task_time_" + key, time).apply();
    }

    public static boolean getNotificationFlag(int id) {
        return getPrefs().getBoolean("notification_flag_" + id, false);
    }

    public static void setNotificationFlag(int id, boolean flag) {
        getPrefs().edit().putBoolean("notification_flag_" + id, flag).apply();
    }

    /**
     * The order id saved for a product while its purchase is not verified; 0 when none.
     */
    public static int getPayOrder(String sku) {
        return getPrefs().getInt("pay_order_" + sku, 0);
    }

    public static void savePayOrder(String sku, int poid) {
        getPrefs().edit().putInt("pay_order_" + sku, poid).apply();
    }
}
