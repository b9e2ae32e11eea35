package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A voice room's settings: {setting}, read by VoiceRoomSettingData.
 */
public class GetVoiceRoomSettingRespData extends BaseRespData {

    private VoiceRoomSettingData mSetting;

    /**
     * Null when the reply has no setting.
     */
    public VoiceRoomSettingData getSetting() {
        return mSetting;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject setting = json.optJSONObject("setting");
        if (setting != null) {
            mSetting = new VoiceRoomSettingData(setting);
        }
    }

}
