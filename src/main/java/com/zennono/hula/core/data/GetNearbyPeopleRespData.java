package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of nearby users: {list, lastFlag}.
 */
public class GetNearbyPeopleRespData extends BaseRespData {

    private List<NearbyUserData> mList;
    private boolean mLastFlag;

    public List<NearbyUserData> getList() {
        return mList;
    }

    public boolean isLastFlag() {
        return mLastFlag;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), NearbyUserData::new);
        mLastFlag = json.optBoolean("lastFlag");
    }

}
