/*
 * Builds and edits short JSON arrays of user ids, keeping each id once. create, add, remove and
 * quit cap the array at five entries. remove and quit first keep the surviving ids from the
 * current array in order, then refill from the full member list up to five. transfer moves one id
 * to the front. mTemp is a static scratch set shared by remove and quit, cleared before and after
 * each use.
 */
package com.zennono.hula.core.tools;

import android.util.SparseIntArray;

import com.zennono.hula.core.AppData;

import java.util.List;

import org.json.JSONArray;

public class AvatarCreator {

    private static SparseIntArray mTemp = new SparseIntArray();

    public static JSONArray create(List<Integer> uids) {
        JSONArray result = new JSONArray();
        int length = Math.min(uids.size(), 5);
        for (int i = 0; i < length; i++) {
            result.put(uids.get(i));
        }
        return result;
    }

    public static JSONArray add(JSONArray temp, List<Integer> params) {
        if (temp != null) {
            // E.g. temp holds 3 ids and params 4: maxLength is 2, so only the first 2 are
            // appended. If temp already holds 5 or more, the loop does not run.
            int maxLength = 5 - temp.length();
            int length = Math.min(maxLength, params.size());
            for (int i = 0; i < length; i++) {
                temp.put(params.get(i));
            }
        }
        return temp;
    }

    public static JSONArray add(JSONArray temp, int param) {
        if (temp != null && temp.length() < 5) {
            temp.put(param);
        }
        return temp;
    }

    /**
     * Example: temp [1,2,3], params [2], all [1..7] keeps [1,3], then fills with 4, 5, 6 to give
     * [1,3,4,5,6]. Kept ids are not capped; only the refill stops at five.
     */
    public static JSONArray remove(JSONArray temp, List<Integer> params, List<Integer> all) {
        mTemp.clear();
        JSONArray result = new JSONArray();
        if (temp != null) {
            int length = temp.length();
            for (int i = 0; i < length; i++) {
                int uid = temp.optInt(i);
                if (!params.contains(uid)) {
                    mTemp.put(uid, 1);
                    result.put(uid);
                }
            }
        }
        for (int uid : all) {
            if (result.length() >= 5)
                break;
            if (mTemp.indexOfKey(uid) < 0 && !params.contains(uid)) {
                mTemp.put(uid, 1);
                result.put(uid);
            }
        }
        mTemp.clear();
        return result;
    }

    /**
     * Same as remove, but the id dropped from temp is the current user's, read from
     * AppData.getUid().
     */
    public static JSONArray quit(JSONArray temp, List<Integer> all) {
        mTemp.clear();
        JSONArray result = new JSONArray();
        if (temp != null) {
            int length = temp.length();
            for (int i = 0; i < length; i++) {
                int uid = temp.optInt(i);
                if (uid != AppData.getUid()) {
                    mTemp.put(uid, 1);
                    result.put(uid);
                }
            }
        }
        for (int uid : all) {
            if (result.length() >= 5)
                break;
            if (mTemp.indexOfKey(uid) < 0) {
                mTemp.put(uid, 1);
                result.put(uid);
            }
        }
        mTemp.clear();
        return result;
    }

    /**
     * Puts uid first and copies the rest without it, e.g. [4,7,9] with 7 gives [7,4,9]. No cap
     * applies here.
     */
    public static JSONArray transfer(JSONArray temp, int uid) {
        JSONArray result = new JSONArray();
        result.put(uid);
        if (temp != null) {
            int length = temp.length();
            for (int i = 0; i < length; i++) {
                int id = temp.optInt(i);
                if (id != uid) {
                    result.put(id);
                }
            }
        }
        return result;
    }

}
