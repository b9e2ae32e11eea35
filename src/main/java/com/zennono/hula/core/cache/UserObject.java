package com.zennono.hula.core.cache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic user info as the server sends it. toString gives the same JSON back, which is how it is
 * stored on disk and in Prefs.
 */
public class UserObject {

    private int mUid;
    private int mUnionId;
    private String mNickName;
    private String mAvatarUrl;
    private int mSex;
    private int mAge;
    private String mBirthday;
    private String mRegion;
    private String mSignature;
    private int mLevel;
    private int mVip;
    private int mFollow;
    private int mHits;

    /**
     * A null object gives an empty user (uid 0).
     */
    public UserObject(JSONObject object) {
        if (object != null) {
            mUid = object.optInt("uid");
            mUnionId = object.optInt("unionId");
            mNickName = object.optString("nickName", null);
            mAvatarUrl = object.optString("avatarUrl", null);
            mSex = object.optInt("sex");
            mAge = object.optInt("age");
            mBirthday = object.optString("birthday", null);
            mRegion = object.optString("region", null);
            mSignature = object.optString("signature", null);
            mLevel = object.optInt("level");
            mVip = object.optInt("vip");
            mFollow = object.optInt("follow");
            mHits = object.optInt("hits");
        }
    }

    public int getUid() {
        return mUid;
    }

    public int getUnionId() {
        return mUnionId;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getVip() {
        return mVip;
    }

    public void setVip(int vip) {
        mVip = vip;
    }

    public int getFollow() {
        return mFollow;
    }

    public void setFollow(int follow) {
        mFollow = follow;
    }

    public int getHits() {
        return mHits;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", mUid);
            object.put("unionId", mUnionId);
            object.putOpt("nickName", mNickName);
            object.putOpt("avatarUrl", mAvatarUrl);
            object.put("sex", mSex);
            object.put("age", mAge);
            object.putOpt("birthday", mBirthday);
            object.putOpt("region", mRegion);
            object.putOpt("signature", mSignature);
            object.put("level", mLevel);
            object.put("vip", mVip);
            object.put("follow", mFollow);
            object.put("hits", mHits);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
