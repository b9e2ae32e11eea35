package com.zennono.hula.contact.data;

import com.zennono.hula.core.utils.PinyinUtils;

/**
 * One row of the contact picker: 0 header, 1 letter group, 2 friend.
 * titleX and contentX hold the pinyin of title and content, one entry per character.
 */
public class FriendItem {

    private int mUid;
    private String mAvatar;
    private String mTitle;
    private String mContent;
    private String[] mTitleX;
    private String[] mContentX;
    private String mLetter;
    private int mType;
    private boolean mEnable;
    private boolean mTemp;

    public FriendItem() {
    }

    public FriendItem(int type) {
        mType = type;
    }

    public FriendItem(String letter, int type) {
        mLetter = letter;
        mType = type;
    }

    public String getFirstLetter() {
        return PinyinUtils.getFirstLetter(mTitle);
    }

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

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String[] getTitleX() {
        return mTitleX;
    }

    public void setTitleX(String[] titleX) {
        mTitleX = titleX;
    }

    public String[] getContentX() {
        return mContentX;
    }

    public void setContentX(String[] contentX) {
        mContentX = contentX;
    }

    public String getLetter() {
        return mLetter;
    }

    public void setLetter(String letter) {
        mLetter = letter;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isTemp() {
        return mTemp;
    }

    public void setTemp(boolean temp) {
        mTemp = temp;
    }
}
