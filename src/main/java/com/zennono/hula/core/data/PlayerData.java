package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One player of a game nearby: {uid}.
 */
public class PlayerData {

    private int mUid;

    public PlayerData(JSONObject json) {
        mUid = json.optInt("uid");
    }

    public int getUid() {
        return mUid;
    }

}
