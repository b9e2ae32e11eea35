package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * Users and a group suggested to a new user: {maleList, femaleList, groupList}.
 */
public class GetFeatureRespData extends BaseRespData {

    private List<FeatureUserData>  mMaleList;
    private List<FeatureUserData>  mFemaleList;
    private List<FeatureGroupData> mGroupList;

    public List<FeatureUserData> getMaleList() {
        return mMaleList;
    }

    public List<FeatureUserData> getFemaleList() {
        return mFemaleList;
    }

    public List<FeatureGroupData> getGroupList() {
        return mGroupList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mMaleList = toList(json.optJSONArray("maleList"), FeatureUserData::new);
        mFemaleList = toList(json.optJSONArray("femaleList"), FeatureUserData::new);
        mGroupList = toList(json.optJSONArray("groupList"), FeatureGroupData::new);
    }

}
