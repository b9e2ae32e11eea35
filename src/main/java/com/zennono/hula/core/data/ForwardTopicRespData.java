package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Forward reply: {did, total}, the forwarded dynamic and its new number of forwards.
 */
public class ForwardTopicRespData extends BaseRespData {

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
