package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One row of a room or charm ranking: {uid, rid, rank, hits}. Room rankings carry rid, user
 * rankings uid.
 */
public class RankingItemData {

    private int mUid;
    private int mRid;
    private int mRank;
    private int mHits;

    public RankingItemData(JSONObject json) {
        mUid = json.optInt("uid");
        mRid = json.optInt("rid");
        mRank = json.optInt("rank");
        mHits = json.optInt("hits");
    }

    public int getUid() {
        return mUid;
    }

    public int getRid() {
        return mRid;
    }

    public int getRank() {
        return mRank;
    }

    public int getHits() {
        return mHits;
    }

}
