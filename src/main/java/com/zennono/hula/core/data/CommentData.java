package com.zennono.hula.core.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One comment: {cid, did, owner, target, content, time}. target is the uid replied to (0 for
 * none); time is in milliseconds.
 */
public class CommentData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mCid;
    private String mDid;
    private int    mOwner;
    private int    mTarget;
    private String mContent;
    private long   mTime;

    public CommentData(JSONObject json) {
        mCid = json.optString("cid");
        mDid = json.optString("did");
        mOwner = json.optInt("owner");
        mTarget = json.optInt("target");
        mContent = json.optString("content");
        mTime = json.optLong("time");
    }

    public String getCid() {
        return mCid;
    }

    public String getDid() {
        return mDid;
    }

    public int getOwner() {
        return mOwner;
    }

    public int getTarget() {
        return mTarget;
    }

    public String getContent() {
        return mContent;
    }

    public long getTime() {
        return mTime;
    }

}
