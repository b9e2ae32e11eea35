package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The caller's sign-in state: {data}, read by SignInfoData.
 */
public class GetUserSignInfoRespData extends BaseRespData {

    private SignInfoData mData;

    /**
     * Null when the reply has no data.
     */
    public SignInfoData getData() {
        return mData;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            mData = new SignInfoData(data);
        }
    }

}
