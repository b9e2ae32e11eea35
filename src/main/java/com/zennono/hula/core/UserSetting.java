package com.zennono.hula.core;

import com.zennono.hula.core.data.GetUserSettingRespData;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's settings from the server: "message" (notice, notifyType, dnd), "dynamic"
 * (cover), "privacy" (validate, recommend) and "streamer". Kept in Prefs as one JSON text; the
 * setters change the local copy after the server has accepted a change.
 */
public class UserSetting {

    private static JSONObject sSetting;

    public static void save(GetUserSettingRespData data) {
        JSONObject setting = new JSONObject();
        try {
            setting.putOpt("message", data.getMessage());
            setting.putOpt("dynamic", data.getDynamic());
            setting.putOpt("privacy", data.getPrivacy());
            setting.put("streamer", data.isStreamer());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store(setting);
    }

    /**
     * Never null: missing settings give an empty object.
     */
    public static JSONObject getMessage() {
        return getGroup("message");
    }

    public static JSONObject getDynamic() {
        return getGroup("dynamic");
    }

    public static JSONObject getPrivacy() {
        return getGroup("privacy");
    }

    public static boolean isStreamer() {
        return getSetting().optBoolean("streamer");
    }

    public static void setMessage(String key, Object value) {
        setValue("message", key, value);
    }

    public static void setPrivacy(String key, Object value) {
        setValue("privacy", key, value);
    }

    public static void setDynamic(String key, Object value) {
        setValue("dynamic", key, value);
    }

    /**
     * Replaces the whole dynamic group with the given JSON text; empty or bad text removes it.
     */
    public static void setDynamic(String json) {
        JSONObject setting = getSetting();
        setting.remove("dynamic");
        JSONObject dynamic = JsonUtils.toJsonObj(json);
        if (dynamic != null) {
            try {
                setting.put("dynamic", dynamic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        store(setting);
    }

    private static void setValue(String group, String key, Object value) {
        JSONObject setting = getSetting();
        try {
            JSONObject object = getGroup(group);
            object.put(key, value);
            setting.put(group, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store(setting);
    }

    private static JSONObject getGroup(String group) {
        JSONObject object = getSetting().optJSONObject(group);
        return object != null ? object : new JSONObject();
    }

    private static synchronized JSONObject getSetting() {
        if (sSetting == null) {
            sSetting = JsonUtils.toJsonObj(Prefs.getUserSetting());
            if (sSetting == null) {
                sSetting = new JSONObject();
            }
        }
        return sSetting;
    }

    private static synchronized void store(JSONObject setting) {
        sSetting = setting;
        Prefs.saveUserSetting(setting.toString());
    }
}
