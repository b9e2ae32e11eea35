package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Comment deletion reply: {result, did, cid, count}; count is the dynamic's new number of
 * comments.
 */
public class DeleteDynamicRespData extends ResultRespData {

    private String mDid;
    private String mCid;
    private long   mCount;

    public String getDid() {
        return mDid;
    }

    public String getCid() {
        return mCid;
    }

    public long getCount() {
        return mCount;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mDid = json.optString("did");
        mCid = json.optString("cid");
        mCount = json.optLong("count");
    }

}
