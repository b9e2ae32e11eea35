package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.ChatSetting;

import org.json.JSONObject;

/**
 * The caller's settings in a group: {setting}, a setting being {alias, mute, keep}.
 */
public class GetGroupSettingRespData extends BaseRespData {

    private ChatSetting mSetting;

    /**
     * Null when the reply has no setting.
     */
    public ChatSetting getSetting() {
        return mSetting;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject setting = json.optJSONObject("setting");
        if (setting != null) {
            mSetting = new ChatSetting();
            mSetting.setAlias(setting.optString("alias"));
            mSetting.setMute(setting.optInt("mute"));
            mSetting.setKeep(setting.optBoolean("keep"));
        }
    }

}
