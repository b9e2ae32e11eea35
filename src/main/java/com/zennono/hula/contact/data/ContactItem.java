package com.zennono.hula.contact.data;

/**
 * One friend of the contacts list; temp while the user is not cached yet.
 */
public class ContactItem {

    private int mUserId;
    private String mAvatar;
    private String mName;
    private String mLetter;
    private boolean mTemp;

    public ContactItem(int userId) {
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLetter() {
        return mLetter;
    }

    public void setLetter(String letter) {
        mLetter = letter;
    }

    public boolean isTemp() {
        return mTemp;
    }

    public void setTemp(boolean temp) {
        mTemp = temp;
    }
}
