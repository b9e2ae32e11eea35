package com.zennono.hula.contact.data;

/**
 * A search hit of the contact picker, name or nick with the match highlighted.
 */
public class SearchItem {

    private int mUid;
    private String mAvatar;
    private CharSequence mName;
    private CharSequence mNick;
    private boolean mEnable;

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public CharSequence getName() {
        return mName;
    }

    public void setName(CharSequence name) {
        mName = name;
    }

    public CharSequence getNick() {
        return mNick;
    }

    public void setNick(CharSequence nick) {
        mNick = nick;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }
}
