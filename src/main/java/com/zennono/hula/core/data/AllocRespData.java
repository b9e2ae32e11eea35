package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Socket address: {host, port}.
 */
public class AllocRespData extends BaseRespData {

    private String mHost;
    private int    mPort;

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    protected void onParse(JSONObject json) {
        mHost = json.optString("host");
        mPort = json.optInt("port");
    }

}
