package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One search hit: {uid, rid}, a user or a room.
 */
public class SearchResultData {

    private int mUid;
    private int mRid;

    public SearchResultData(JSONObject json) {
        mUid = json.optInt("uid");
        mRid = json.optInt("rid");
    }

    public int getUid() {
        return mUid;
    }

    public int getRid() {
        return mRid;
    }

}
