package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * Activities: {list}.
 */
public class GetActivityListRespData extends BaseRespData {

    private List<ActivityInfoData> mList;

    public List<ActivityInfoData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), ActivityInfoData::new);
    }

}
