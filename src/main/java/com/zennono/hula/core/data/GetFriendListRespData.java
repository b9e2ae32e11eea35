package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of friends: {count, list}; count is the total.
 */
public class GetFriendListRespData extends BaseRespData {

    private int mCount;
    private List<FriendData> mList;

    public int getCount() {
        return mCount;
    }

    public List<FriendData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toList(json.optJSONArray("list"), FriendData::new);
    }

}
