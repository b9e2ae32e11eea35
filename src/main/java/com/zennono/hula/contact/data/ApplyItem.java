package com.zennono.hula.contact.data;

/**
 * One pending friend application shown as an avatar in the contacts header.
 */
public class ApplyItem {

    private int mFid;
    private String mAvatar;

    public int getFid() {
        return mFid;
    }

    public void setFid(int fid) {
        mFid = fid;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }
}
