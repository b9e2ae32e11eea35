package com.zennono.hula.search.target;

/**
 * A friend as the searchers match it: name and nick with their pinyin.
 */
public class SearchUserTarget {

    private int mUid;
    private String mAvatar;
    private String mTitle;
    private String[] mTitleX;
    private String mContent;
    private String[] mContentX;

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

    public String[] getTitleX() {
        return mTitleX;
    }

    public void setTitleX(String[] titleX) {
        mTitleX = titleX;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String[] getContentX() {
        return mContentX;
    }

    public void setContentX(String[] contentX) {
        mContentX = contentX;
    }
}
