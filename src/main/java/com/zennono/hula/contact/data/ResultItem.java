package com.zennono.hula.contact.data;

/**
 * A picked contact in the avatar strip of the contact picker.
 */
public class ResultItem {

    private int mUid;
    private String mAvatar;

    public ResultItem(int uid, String avatar) {
        mUid = uid;
        mAvatar = avatar;
    }

    public int getUid() {
        return mUid;
    }

    public String getAvatar() {
        return mAvatar;
    }
}
