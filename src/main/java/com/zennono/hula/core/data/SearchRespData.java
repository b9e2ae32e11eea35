package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * Search hits: {list}.
 */
public class SearchRespData extends BaseRespData {

    private List<SearchResultData> mList;

    public List<SearchResultData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), SearchResultData::new);
    }

}
