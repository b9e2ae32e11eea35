package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Like toggle reply: {result, did, count, isLike}; count is the new number of likes and isLike
 * whether the user now likes the dynamic.
 */
public class LikeRespData extends ResultRespData {

    private String  mDid;
    private long    mCount;
    private boolean mLike;

    public String getDid() {
        return mDid;
    }

    public long getCount() {
        return mCount;
    }

    public boolean isLike() {
        return mLike;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mDid = json.optString("did");
        mCount = json.optLong("count");
        mLike = json.optBoolean("isLike");
    }

}
