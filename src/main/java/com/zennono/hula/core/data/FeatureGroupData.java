package com.zennono.hula.core.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A suggested group: {gid}.
 */
public class FeatureGroupData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mGid;

    public FeatureGroupData(JSONObject json) {
        mGid = json.optString("gid");
    }

    public String getGid() {
        return mGid;
    }

}
