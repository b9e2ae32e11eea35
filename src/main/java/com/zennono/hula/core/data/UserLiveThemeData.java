package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A room theme the user owns: {themeId, expireTime}, expireTime in milliseconds.
 */
public class UserLiveThemeData {

    private int  mThemeId;
    private long mExpireTime;

    public UserLiveThemeData(JSONObject json) {
        mThemeId = json.optInt("themeId");
        mExpireTime = json.optLong("expireTime");
    }

    public int getThemeId() {
        return mThemeId;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

}
