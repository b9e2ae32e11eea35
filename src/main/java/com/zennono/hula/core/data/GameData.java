package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One game stat: {type, title, icon, value}. With type 1 the value is a language key too.
 */
public class GameData {

    private int    mType;
    private String mTitle;
    private String mIcon;
    private String mValue;

    public GameData(JSONObject json) {
        mType = json.optInt("type");
        mTitle = json.optString("title");
        mIcon = json.optString("icon");
        mValue = json.optString("value");
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getValue() {
        return mValue;
    }

}
