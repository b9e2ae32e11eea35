package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Latest app version: {code, name, size, desc, mandatory}. desc maps a language to its text.
 */
public class VersionData {

    private int    mCode;
    private String mName;
    private String mSize;
    private String mDesc;
    private int    mMandatory;

    /**
     * An empty or unparsable json gives code 0 and null texts.
     */
    public VersionData(String json) {
        JSONObject o = JsonUtils.toJsonObj(json);
        if (o != null) {
            mCode = o.optInt("code");
            mName = o.optString("name");
            mSize = o.optString("size");
            mDesc = o.optString("desc");
            mMandatory = o.optInt("mandatory");
        }
    }

    public int getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String getSize() {
        return mSize;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * 0 lets the user skip the update.
     */
    public int getMandatory() {
        return mMandatory;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", mCode);
            json.putOpt("name", mName);
            json.putOpt("size", mSize);
            json.putOpt("desc", mDesc);
            json.put("mandatory", mMandatory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
