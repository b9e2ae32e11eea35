package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * An item a user holds: {iid, count}.
 */
public class UserItemData {

    private int mIid;
    private int mCount;

    public UserItemData(JSONObject json) {
        mIid = json.optInt("iid");
        mCount = json.optInt("count");
    }

    public int getIid() {
        return mIid;
    }

    public int getCount() {
        return mCount;
    }

}
