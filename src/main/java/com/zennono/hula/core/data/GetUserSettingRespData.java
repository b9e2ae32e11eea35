package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The user's settings: {message, dynamic, privacy, streamer}, three setting objects and whether
 * the user may stream.
 */
public class GetUserSettingRespData extends BaseRespData {

    private JSONObject mMessage;
    private JSONObject mDynamic;
    private JSONObject mPrivacy;
    private boolean    mStreamer;

    public JSONObject getMessage() {
        return mMessage;
    }

    public JSONObject getDynamic() {
        return mDynamic;
    }

    public JSONObject getPrivacy() {
        return mPrivacy;
    }

    public boolean isStreamer() {
        return mStreamer;
    }

    @Override
    protected void onParse(JSONObject json) {
        mMessage = json.optJSONObject("message");
        mDynamic = json.optJSONObject("dynamic");
        mPrivacy = json.optJSONObject("privacy");
        mStreamer = json.optBoolean("streamer");
    }

}
