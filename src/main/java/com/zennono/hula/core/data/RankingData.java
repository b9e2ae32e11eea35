package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One row of a gift ranking: {uid, rank, hits}.
 */
public class RankingData {

    private int mUid;
    private int mRank;
    private int mHits;

    public RankingData(JSONObject json) {
        mUid = json.optInt("uid");
        mRank = json.optInt("rank");
        mHits = json.optInt("hits");
    }

    public int getUid() {
        return mUid;
    }

    public int getRank() {
        return mRank;
    }

    public int getHits() {
        return mHits;
    }

}
