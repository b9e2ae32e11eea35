package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One friend: {uid, remark}.
 */
public class FriendData {

    private int    mUid;
    private String mRemark;

    public FriendData(JSONObject json) {
        mUid = json.optInt("uid");
        mRemark = json.optString("remark");
    }

    public int getUid() {
        return mUid;
    }

    public String getRemark() {
        return mRemark;
    }

}
