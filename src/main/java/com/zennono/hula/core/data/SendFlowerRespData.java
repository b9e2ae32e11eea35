package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Flower reply: {did, total}, the dynamic and its new number of flowers.
 */
public class SendFlowerRespData extends BaseRespData {

    private String mDid;
    private long   mTotal;

    public String getDid() {
        return mDid;
    }

    public long getTotal() {
        return mTotal;
    }

    @Override
    protected void onParse(JSONObject json) {
        mDid = json.optString("did");
        mTotal = json.optLong("total");
    }

}
