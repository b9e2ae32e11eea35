package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.UserObject;

import org.json.JSONObject;

/**
 * Login and register reply: {uid, sid, password, diamond, gold, extend, user}. password is the
 * new login key; user is the profile.
 */
public class EntryRespData extends BaseRespData {

    private int        mUid;
    private String     mSid;
    private String     mPassword;
    private int        mDiamond;
    private int        mGold;
    private String     mExtend;
    private UserObject mUserModel;

    public int getUid() {
        return mUid;
    }

    public String getSid() {
        return mSid;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getDiamond() {
        return mDiamond;
    }

    public int getGold() {
        return mGold;
    }

    public String getExtend() {
        return mExtend;
    }

    public UserObject getUserModel() {
        return mUserModel;
    }

    @Override
    protected void onParse(JSONObject json) {
        mUid = json.optInt("uid");
        mSid = json.optString("sid");
        mPassword = json.optString("password");
        mDiamond = json.optInt("diamond");
        mGold = json.optInt("gold");
        mExtend = json.optString("extend");
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            mUserModel = new UserObject(user);
        }
    }

}
