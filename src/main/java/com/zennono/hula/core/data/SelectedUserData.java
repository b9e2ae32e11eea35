package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One suggested friend: {uid, type, count}; type tells why (e.g. common friends) and count how
 * many.
 */
public class SelectedUserData {

    private int mUid;
    private int mType;
    private int mCount;

    public SelectedUserData(JSONObject json) {
        mUid = json.optInt("uid");
        mType = json.optInt("type");
        mCount = json.optInt("count");
    }

    public int getUid() {
        return mUid;
    }

    public int getType() {
        return mType;
    }

    public int getCount() {
        return mCount;
    }

}
