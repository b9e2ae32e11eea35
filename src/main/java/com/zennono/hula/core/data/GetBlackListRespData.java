package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the blacklist: {list, lastFlag}; list holds uids.
 */
public class GetBlackListRespData extends BaseRespData {

    private List<Integer> mList;
    private boolean mLastFlag;

    public List<Integer> getList() {
        return mList;
    }

    public boolean isLastFlag() {
        return mLastFlag;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toIntList(json.optJSONArray("list"));
        mLastFlag = json.optBoolean("lastFlag");
    }

}
