package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.UserObject;

import org.json.JSONObject;

/**
 * One user's profile: {user}.
 */
public class GetUserBasicRespData extends BaseRespData {

    private UserObject mUser;

    /**
     * Null when the reply has no user.
     */
    public UserObject getUser() {
        return mUser;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            mUser = new UserObject(user);
        }
    }

}
