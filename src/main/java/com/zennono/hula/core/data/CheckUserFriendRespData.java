package com.zennono.hula.core.data;

import android.util.SparseBooleanArray;

import org.json.JSONObject;

/**
 * Which of the asked uids are friends of the caller: {array: {"uid": bool}}. A uid missing from
 * the reply reads false.
 */
public class CheckUserFriendRespData extends BaseRespData {

    private final SparseBooleanArray mArray = new SparseBooleanArray();

    public SparseBooleanArray getArray() {
        return mArray;
    }

    @Override
    protected void onParse(JSONObject json) {
        CheckBlacklistRespData.readArray(json.optJSONObject("array"), mArray);
    }

}
