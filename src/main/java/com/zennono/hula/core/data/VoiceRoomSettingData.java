package com.zennono.hula.core.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The editable settings of a voice room: {title, content, icon, tag, mic, themeId, fee, bonus}.
 * fee is the membership price; mic who may take a seat.
 */
public class VoiceRoomSettingData {

    private String mTitle;
    private String mContent;
    private String mIcon;
    private int[]  mTag;
    private int    mMic;
    private int    mThemeId;
    private int    mFee;
    private int    mBonus;

    public VoiceRoomSettingData() {
    }

    public VoiceRoomSettingData(JSONObject json) {
        mTitle = json.optString("title");
        mContent = json.optString("content");
        mIcon = json.optString("icon");
        JSONArray tag = json.optJSONArray("tag");
        if (tag != null) {
            mTag = new int[tag.length()];
            for (int i = 0; i < mTag.length; i++) {
                mTag[i] = tag.optInt(i);
            }
        }
        mMic = json.optInt("mic");
        mThemeId = json.optInt("themeId");
        mFee = json.optInt("fee");
        mBonus = json.optInt("bonus");
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public int[] getTag() {
        return mTag;
    }

    public void setTag(int[] tag) {
        this.mTag = tag;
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

    public int getFee() {
        return mFee;
    }

    public void setFee(int fee) {
        this.mFee = fee;
    }

    public int getBonus() {
        return mBonus;
    }

    public void setBonus(int bonus) {
        this.mBonus = bonus;
    }

}
