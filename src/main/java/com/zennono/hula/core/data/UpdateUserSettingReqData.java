package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Settings change: {message, dynamic, privacy}, each the whole settings object of its kind;
 * only the kinds set are sent.
 */
public class UpdateUserSettingReqData extends CommonGeneralReqData {

    public void setMessage(JSONObject message) {
        put("message", message);
    }

    public void setDynamic(JSONObject dynamic) {
        put("dynamic", dynamic);
    }

    public void setPrivacy(JSONObject privacy) {
        put("privacy", privacy);
    }

}
