package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One row of a game's friend ranking: {uid, rank, value}.
 */
public class FriendRankingData {

    private int     mUid;
    private int     mRank;
    private long    mValue;
    private boolean mSelf;

    /**
     * A null json gives an empty row (uid 0).
     */
    public FriendRankingData(JSONObject json) {
        if (json != null) {
            mUid = json.optInt("uid");
            mRank = json.optInt("rank");
            mValue = json.optLong("value");
        }
    }

    public int getUid() {
        return mUid;
    }

    public int getRank() {
        return mRank;
    }

    public long getValue() {
        return mValue;
    }

    public boolean isSelf() {
        return mSelf;
    }

    public void setSelf(boolean self) {
        this.mSelf = self;
    }

}
