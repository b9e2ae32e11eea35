package com.zennono.hula.search.result;

/**
 * A matched friend; title or content carries the highlight.
 */
public class SearchUserResult {

    private int mUid;
    private String mAvatar;
    private CharSequence mTitle;
    private CharSequence mContent;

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

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public void setContent(CharSequence content) {
        mContent = content;
    }
}
