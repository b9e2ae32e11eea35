package com.zennono.hula.core.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One like: {uid, time}; time is in milliseconds.
 */
public class LikeData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mUid;
    private long mTime;

    public LikeData() {
    }

    /**
     * A null json gives uid 0.
     */
    public LikeData(JSONObject json) {
        if (json != null) {
            mUid = json.optInt("uid");
            mTime = json.optLong("time");
        }
    }

    public int getUid() {
        return mUid;
    }

    public long getTime() {
        return mTime;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

}
