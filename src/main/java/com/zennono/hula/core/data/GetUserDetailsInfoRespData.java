package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.UserObject;

import org.json.JSONObject;

/**
 * A user's home page data: {user, friend, diamond, gold}. friend tells whether the user is a
 * friend of the caller; the balances are the caller's own.
 */
public class GetUserDetailsInfoRespData extends BaseRespData {

    private UserObject mUserModel;
    private boolean    mFriend;
    private int        mDiamond;
    private int        mGold;

    /**
     * Null when the reply has no user.
     */
    public UserObject getUserModel() {
        return mUserModel;
    }

    public boolean isFriend() {
        return mFriend;
    }

    public int getDiamond() {
        return mDiamond;
    }

    public int getGold() {
        return mGold;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            mUserModel = new UserObject(user);
        }
        mFriend = json.optBoolean("friend");
        mDiamond = json.optInt("diamond");
        mGold = json.optInt("gold");
    }

}
