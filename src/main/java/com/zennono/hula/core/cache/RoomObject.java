package com.zennono.hula.core.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic voice room info as the server sends it. toString gives the same JSON back for the disk
 * cache.
 */
public class RoomObject {

    private int mRid;
    private int mRoomId;
    private String mTitle;
    private String mIcon;
    private String mContent;
    private int mOwner;
    private int mPeople;
    private double mScore;
    private int[] mTag;
    private String mCode;
    private int mDecorId;

    public RoomObject() {
    }

    /**
     * A null object gives an empty room (rid 0).
     */
    public RoomObject(JSONObject object) {
        if (object != null) {
            mRid = object.optInt("rid");
            mRoomId = object.optInt("roomId");
            mTitle = object.optString("title", null);
            mIcon = object.optString("icon", null);
            mContent = object.optString("content", null);
            mOwner = object.optInt("owner");
            mPeople = object.optInt("people");
            mScore = object.optDouble("score", 0);
            mCode = object.optString("code", null);
            mDecorId = object.optInt("decorId");
            JSONArray tag = object.optJSONArray("tag");
            if (tag != null) {
                mTag = new int[tag.length()];
                for (int i = 0; i < mTag.length; i++) {
                    mTag[i] = tag.optInt(i);
                }
            }
        }
    }

    public int getRid() {
        return mRid;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getContent() {
        return mContent;
    }

    public int getOwner() {
        return mOwner;
    }

    public int getPeople() {
        return mPeople;
    }

    public double getScore() {
        return mScore;
    }

    public int[] getTag() {
        return mTag;
    }

    public String getCode() {
        return mCode;
    }

    public int getDecorId() {
        return mDecorId;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("rid", mRid);
            object.put("roomId", mRoomId);
            object.putOpt("title", mTitle);
            object.putOpt("icon", mIcon);
            object.putOpt("content", mContent);
            object.put("owner", mOwner);
            object.put("people", mPeople);
            object.put("score", mScore);
            object.putOpt("code", mCode);
            object.put("decorId", mDecorId);
            if (mTag != null) {
                JSONArray tag = new JSONArray();
                for (int t : mTag) {
                    tag.put(t);
                }
                object.put("tag", tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
