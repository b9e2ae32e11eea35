package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * Items a user holds: {list}.
 */
public class GetUserItemListRespData extends BaseRespData {

    private List<UserItemData> mList;

    public List<UserItemData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), UserItemData::new);
    }

}
