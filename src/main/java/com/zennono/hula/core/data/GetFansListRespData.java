package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the user's fans: {count, list}; list holds uids, count is the total.
 */
public class GetFansListRespData extends BaseRespData {

    private int mCount;
    private List<Integer> mList;

    public int getCount() {
        return mCount;
    }

    public List<Integer> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toIntList(json.optJSONArray("list"));
    }

}
