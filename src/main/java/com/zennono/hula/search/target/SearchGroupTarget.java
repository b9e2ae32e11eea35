package com.zennono.hula.search.target;

/**
 * A group chat as the searchers match it: name with its pinyin.
 */
public class SearchGroupTarget {

    private String mGid;
    private String[] mAvatar;
    private String mTitle;
    private String[] mPinyin;

    public String getGid() {
        return mGid;
    }

    public void setGid(String gid) {
        mGid = gid;
    }

    public String[] getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String[] avatar) {
        mAvatar = avatar;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String[] getPinyin() {
        return mPinyin;
    }

    public void setPinyin(String[] pinyin) {
        mPinyin = pinyin;
    }
}
