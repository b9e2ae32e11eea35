package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Group creation reply: a group change reply plus the new group's id, {result, gid, icon,
 * list}.
 */
public class CreateGroupRespData extends ChatGroupResultRespData {

    private String mGid;

    public String getGid() {
        return mGid;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mGid = json.optString("gid");
    }

}
