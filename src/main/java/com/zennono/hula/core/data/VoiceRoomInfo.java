package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;

import org.json.JSONObject;

/**
 * The room the user entered: the basic room fields plus the user's place in it, {role, mic,
 * themeId, join, follow}. RoomObject has no setters, so the fields the room screen changes
 * (title, icon, content, tag, decorId) are kept here as well.
 */
public class VoiceRoomInfo extends RoomObject {

    private String  mTitle;
    private String  mIcon;
    private String  mContent;
    private int[]   mTag;
    private int     mDecorId;
    private int     mRole;
    private int     mMic;
    private int     mThemeId;
    private boolean mJoin;
    private boolean mFollow;

    public VoiceRoomInfo(JSONObject json) {
        super(json);
        mTitle = super.getTitle();
        mIcon = super.getIcon();
        mContent = super.getContent();
        mTag = super.getTag();
        mDecorId = super.getDecorId();
        mRole = json.optInt("role");
        mMic = json.optInt("mic");
        mThemeId = json.optInt("themeId");
        mJoin = json.optBoolean("join");
        mFollow = json.optBoolean("follow");
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    @Override
    public int[] getTag() {
        return mTag;
    }

    public void setTag(int[] tag) {
        this.mTag = tag;
    }

    @Override
    public int getDecorId() {
        return mDecorId;
    }

    public void setDecorId(int decorId) {
        this.mDecorId = decorId;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        this.mRole = role;
    }

    public int getMic() {
        return mMic;
    }

    public void setMic(int mic) {
        this.mMic = mic;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        this.mThemeId = themeId;
    }

    public boolean isJoin() {
        return mJoin;
    }

    public void setJoin(boolean join) {
        this.mJoin = join;
    }

    public boolean isFollow() {
        return mFollow;
    }

    public void setFollow(boolean follow) {
        this.mFollow = follow;
    }

}
