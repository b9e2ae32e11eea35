package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The reward of one sign-in day: {index, type, count}; index is the day, type 1 gold or 2
 * diamonds.
 */
public class SignRewardData {

    private int mIndex;
    private int mType;
    private int mCount;

    public SignRewardData(JSONObject json) {
        mIndex = json.optInt("index");
        mType = json.optInt("type");
        mCount = json.optInt("count");
    }

    public int getIndex() {
        return mIndex;
    }

    public int getType() {
        return mType;
    }

    public int getCount() {
        return mCount;
    }

}
