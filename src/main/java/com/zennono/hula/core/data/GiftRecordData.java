package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One received gift: {uid, iid, count, hits, time}. uid is the sender, hits the charm gained,
 * time in milliseconds.
 */
public class GiftRecordData {

    private int  mUid;
    private int  mIid;
    private int  mCount;
    private int  mHits;
    private long mTime;

    public GiftRecordData(JSONObject json) {
        mUid = json.optInt("uid");
        mIid = json.optInt("iid");
        mCount = json.optInt("count");
        mHits = json.optInt("hits");
        mTime = json.optLong("time");
    }

    public int getUid() {
        return mUid;
    }

    public int getIid() {
        return mIid;
    }

    public int getCount() {
        return mCount;
    }

    public int getHits() {
        return mHits;
    }

    public long getTime() {
        return mTime;
    }

}
