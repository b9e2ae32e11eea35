package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A ranking with the caller's own place: {list, total, rank, hits, rid}. rank and hits are the
 * caller's (or the caller's room's, rid) place and score; total is the sum of all scores.
 */
public class GetRankingListRespData2 extends BaseRespData {

    private List<RankingItemData> mList;
    private int                   mTotal;
    private int                   mRank;
    private int                   mHits;
    private int                   mRid;

    public List<RankingItemData> getList() {
        return mList;
    }

    public int getTotal() {
        return mTotal;
    }

    public int getRank() {
        return mRank;
    }

    public int getHits() {
        return mHits;
    }

    public int getRid() {
        return mRid;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), RankingItemData::new);
        mTotal = json.optInt("total");
        mRank = json.optInt("rank");
        mHits = json.optInt("hits");
        mRid = json.optInt("rid");
    }

}
