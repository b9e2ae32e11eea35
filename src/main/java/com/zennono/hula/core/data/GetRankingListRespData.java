package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of a gift ranking: {list, lastFlag}.
 */
public class GetRankingListRespData extends BaseRespData {

    private List<RankingData> mList;
    private boolean mLastFlag;

    public List<RankingData> getList() {
        return mList;
    }

    public boolean isLastFlag() {
        return mLastFlag;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), RankingData::new);
        mLastFlag = json.optBoolean("lastFlag");
    }

}
