package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One address book match: {fuid, friend, mobile}. fuid is 0 when the number has no account;
 * friend is the relation flag stored with it.
 */
public class ContactData {

    private int    mFuid;
    private int    mFriend;
    private String mMobile;

    public ContactData(JSONObject json) {
        mFuid = json.optInt("fuid");
        mFriend = json.optInt("friend");
        mMobile = json.optString("mobile");
    }

    public int getFuid() {
        return mFuid;
    }

    public int getFriend() {
        return mFriend;
    }

    public String getMobile() {
        return mMobile;
    }

}
