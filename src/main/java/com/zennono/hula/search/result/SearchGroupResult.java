package com.zennono.hula.search.result;

/**
 * A matched group chat; title carries the highlight.
 */
public class SearchGroupResult {

    private String mGid;
    private String[] mAvatar;
    private CharSequence mTitle;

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

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }
}
