package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.UserObject;

import java.util.List;

import org.json.JSONObject;

/**
 * Several users' profiles: {list}.
 */
public class GetUserListRespData extends BaseRespData {

    private List<UserObject> mUserList;

    public List<UserObject> getUserList() {
        return mUserList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mUserList = toList(json.optJSONArray("list"), UserObject::new);
    }

}
