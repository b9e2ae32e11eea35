package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * Suggested friends: {list}.
 */
public class GetSelectedPeopleRespData extends BaseRespData {

    private List<SelectedUserData> mList;

    public List<SelectedUserData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), SelectedUserData::new);
    }

}
