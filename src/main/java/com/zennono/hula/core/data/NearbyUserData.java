package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One nearby user: {uid, dis, gameId, gender}, dis in meters.
 */
public class NearbyUserData {

    private int    mUid;
    private double mDis;
    private int    mGameId;
    private int    mGender;

    public NearbyUserData(JSONObject json) {
        mUid = json.optInt("uid");
        mDis = json.optDouble("dis", 0);
        mGameId = json.optInt("gameId");
        mGender = json.optInt("gender");
    }

    public int getUid() {
        return mUid;
    }

    public double getDis() {
        return mDis;
    }

    public int getGameId() {
        return mGameId;
    }

    public int getGender() {
        return mGender;
    }

}
