package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One kind of a user's settings: {data}, the settings JSON kept as text.
 */
public class GetSettingByTypeRespData extends BaseRespData {

    private String mData;

    public String getData() {
        return mData;
    }

    @Override
    protected void onParse(JSONObject json) {
        mData = json.optString("data");
    }

}
