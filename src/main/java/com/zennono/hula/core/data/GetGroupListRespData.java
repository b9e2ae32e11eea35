package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.SavedGroup;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of saved groups: {count, list}; count is the total.
 */
public class GetGroupListRespData extends BaseRespData {

    private int mCount;
    private List<SavedGroup> mList;

    public int getCount() {
        return mCount;
    }

    public List<SavedGroup> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toList(json.optJSONArray("list"), SavedGroup::new);
    }

}
