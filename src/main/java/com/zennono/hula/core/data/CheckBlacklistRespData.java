package com.zennono.hula.core.data;

import android.util.SparseBooleanArray;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Which of the asked uids have blacklisted the caller: {array: {"uid": bool}}. A uid missing
 * from the reply reads false.
 */
public class CheckBlacklistRespData extends BaseRespData {

    private final SparseBooleanArray mArray = new SparseBooleanArray();

    public SparseBooleanArray getArray() {
        return mArray;
    }

    @Override
    protected void onParse(JSONObject json) {
        readArray(json.optJSONObject("array"), mArray);
    }

    /**
     * Keys that are not numbers are skipped.
     */
    static void readArray(JSONObject json, SparseBooleanArray array) {
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    array.put(Integer.parseInt(key), json.optBoolean(key));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
