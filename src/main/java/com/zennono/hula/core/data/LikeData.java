package com.zennono.hula.core.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One like: {uid}.
 */
public class LikeData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mUid;

    public LikeData() {
    }

    /**
     * A null json gives uid 0.
     */
    public LikeData(JSONObject json) {
        if (json != null) {
            mUid = json.optInt("uid");
        }
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

}
