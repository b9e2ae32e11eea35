/*
 * Decides whether the current user may use a feature, using permission ids attached to the user's
 * level and VIP tier in local database tables. Level and VIP rows store their permission ids as
 * JSON arrays, while Permission rows carry a type and a JSON params object. check() passes if
 * either the level list or the VIP list holds the id. The other helpers map ids to types, build
 * level-lock tables from params, and compare two levels' lists to find newly gained permissions.
 */
package com.zennono.hula.core.tools;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.LevelDBManager;
import com.zennono.hula.core.db.mgt.PermissionDBManager;
import com.zennono.hula.core.db.mgt.VipDBManager;
import com.zennono.hula.core.db.model.Level;
import com.zennono.hula.core.db.model.Permission;
import com.zennono.hula.core.db.model.Vip;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc : 用户权限判断(等级、VIP)
 */

public class UserPermission {
    public static final String PERMISSION_KEY_INDEX = "index";
    /*聊天室-发送图片*/
    public static final int PERMISSION_ID_VOICE_ROOM_SEND_IMAGE = 1;
    /*聊天室-申请上麦*/
    public static final int PERMISSION_ID_CHAT_ROOM_VOICE_CALL = 2;
    /*聊天室-申请视频*/
    public static final int PERMISSION_ID_CHAT_ROOM_VIDEO_CALL = 3;
    /*聊天室-麦位设置*/
    public static final int PERMISSION_ID_VOICE_ROOM_MIC_SETTING = 6;
    /*聊天室-麦位锁定*/
    public static final int PERMISSION_TYPE_VOICE_ROOM_SEAT_LOCK = 11;

    /**
     * Parses the tier's stored permission string into ids; an empty or missing string gives null.
     */
    public static int[] getVipPermissions(int vip) {
        String permission = VipDBManager.getInstance().getPermission(vip);
        return !StringUtils.isEmpty(permission) ? JsonUtils.toIntArray(permission) : null;
    }

    /**
     * Returns the first id, in array order, whose Permission row has the given type, or 0 when the
     * array is null or nothing matches. Each id costs one database type lookup.
     */
    public static int getPermissionId(int[] permissionIds, int type) {
        if (permissionIds != null) {
            for (int permissionId : permissionIds) {
                if (PermissionDBManager.getInstance().getType(permissionId) == type) {
                    return permissionId;
                }
            }
        }
        return 0;
    }

    /**
     * Maps each params value under key to that row's params level, across all Permissions of the
     * type. Rows with empty params, or params JsonUtils cannot turn into an object, are skipped. A
     * missing key reads as 0, so such rows share key 0 and the last one wins. Example: params
     * {"index":3,"level":10} with key "index" gives 3 -> 10.
     */
    public static SparseIntArray getLevelLocks(int type, String key) {
        SparseIntArray levelLocks = new SparseIntArray();
        List<Permission> permissions = PermissionDBManager.getInstance().getItemsByType(type);
        if (permissions != null && !permissions.isEmpty()) {
            for (Permission permission : permissions) {
                if (!StringUtils.isEmpty(permission.getParams())) {
                    JSONObject object = JsonUtils.toJsonObj(permission.getParams());
                    if (object != null) {
                        levelLocks.put(object.optInt(key), object.optInt("level"));
                    }
                }
            }
        }
        return levelLocks;
    }

    /**
     * Returns the permission's params as a JSON object, or null when the row is missing or its
     * params are empty.
     */
    public static JSONObject getLock(int permission) {
        Permission item = PermissionDBManager.getInstance().getItem(permission);
        if (item != null && !StringUtils.isEmpty(item.getParams())) {
            return JsonUtils.toJsonObj(item.getParams());
        }
        return null;
    }

    /**
     * 判断权限
     *
     * @param permission
     * @return
     */
    public static boolean check(int permission) {
        // The level list is checked first; the VIP list is read only when the level list lacks the
        // id.
        return checkLevel(permission) || checkVip(permission);
    }

    /**
     * 判断等级权限
     *
     * @param permission
     */
    public static boolean checkLevel(int permission) {
        // Uses the row for the current user's level; a missing row, empty params or a value that
        // is not an array means the level grants nothing.
        Level level = LevelDBManager.getInstance().getItem(AppData.getLevel());
        if (level != null && !StringUtils.isEmpty(level.getParams())) {
            JSONArray array = JsonUtils.toJsonArr(level.getParams());
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // optInt reads non-numeric entries as 0, so a check for id 0 can match them.
                    if (array.optInt(i) == permission) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断vip权限
     *
     * @param permission
     */
    private static boolean checkVip(int permission) {
        // Same test as checkLevel, but against the permission column of the current user's VIP
        // tier.
        Vip item = VipDBManager.getInstance().getItem(AppData.getVip());
        if (item != null && !StringUtils.isEmpty(item.getPermission())) {
            JSONArray array = JsonUtils.toJsonArr(item.getPermission());
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    if (array.optInt(i) == permission) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取新增的权限
     *
     * @param oldLevel
     * @param newLevel
     * @return
     */
    public static List<Integer> getNewPermission(int oldLevel, int newLevel) {
        // Returns the ids in the new level's list that the old list lacks, in the new list's
        // order. Equal levels, or a new level with no usable list, give null, and a list with
        // nothing new gives an empty list. A missing old level counts as having no ids. Example:
        // old [1,2] and new [1,2,6] give [6].
        if (oldLevel != newLevel) {
            Level level1 = LevelDBManager.getInstance().getItem(oldLevel);
            Level level2 = LevelDBManager.getInstance().getItem(newLevel);
            if (level2 != null && !StringUtils.isEmpty(level2.getParams())) {
                // SparseBooleanArray.get returns false for absent keys, which serves as the "old
                // level lacks it" test below.
                SparseBooleanArray permissions1 = new SparseBooleanArray();
                JSONArray array1 = level1 != null && !StringUtils.isEmpty(level1.getParams())
                        ? JsonUtils.toJsonArr(level1.getParams()) : null;
                if (array1 != null) {
                    int length = array1.length();
                    for (int i = 0; i < length; i++) {
                        permissions1.put(array1.optInt(i), true);
                    }
                }
                JSONArray array2 = JsonUtils.toJsonArr(level2.getParams());
                if (array2 != null) {
                    List<Integer> newPermissions = new ArrayList<>();
                    int length = array2.length();
                    for (int i = 0; i < length; i++) {
                        int permission = array2.optInt(i);
                        if (!permissions1.get(permission)) {
                            newPermissions.add(permission);
                        }
                    }
                    return newPermissions;
                }
            }
        }
        return null;
    }
}
