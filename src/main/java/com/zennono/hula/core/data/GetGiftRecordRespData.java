package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of received gifts: {count, list}; count is the total.
 */
public class GetGiftRecordRespData extends BaseRespData {

    private int mCount;
    private List<GiftRecordData> mList;

    public int getCount() {
        return mCount;
    }

    public List<GiftRecordData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toList(json.optJSONArray("list"), GiftRecordData::new);
    }

}
