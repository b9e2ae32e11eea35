package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Reply to posting, commenting or deleting a dynamic: {result, did, count}; count is the
 * dynamic's new number of comments.
 */
public class DynamicResultRespData extends ResultRespData {

    private String mDid;
    private long   mCount;

    public String getDid() {
        return mDid;
    }

    public long getCount() {
        return mCount;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mDid = json.optString("did");
        mCount = json.optLong("count");
    }

}
