package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of address book matches: {count, list}; count is the total.
 */
public class GetContactListRespData extends BaseRespData {

    private int mCount;
    private List<ContactData> mList;

    public int getCount() {
        return mCount;
    }

    public List<ContactData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toList(json.optJSONArray("list"), ContactData::new);
    }

}
