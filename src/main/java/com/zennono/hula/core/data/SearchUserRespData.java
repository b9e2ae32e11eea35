package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The user found by id or name: {uid}, 0 when nobody matched.
 */
public class SearchUserRespData extends BaseRespData {

    private int mUid;

    public int getUid() {
        return mUid;
    }

    @Override
    protected void onParse(JSONObject json) {
        mUid = json.optInt("uid");
    }

}
