package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The user's sign-in state: {index, count, checkIn}. index picks the reward set, count is the
 * days signed in so far, checkIn tells whether today is done.
 */
public class SignInfoData {

    private int     mIndex;
    private int     mCount;
    private boolean mCheckIn;

    public SignInfoData() {
    }

    public SignInfoData(JSONObject json) {
        mIndex = json.optInt("index");
        mCount = json.optInt("count");
        mCheckIn = json.optBoolean("checkIn");
    }

    public int getIndex() {
        return mIndex;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public boolean isCheckIn() {
        return mCheckIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.mCheckIn = checkIn;
    }

}
