package com.zennono.hula.core.tools;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.utils.StringUtils;

/**
 * Names of users as shown to the logged-in user: the remark he gave a friend wins over the
 * user's own nickname.
 */
public class Users {

    /**
     * Nickname from the user cache, or null when the user is not cached.
     */
    public static String getNickName(int uid) {
        UserObject user = Cache.getUserRepository().get(uid);
        return user != null ? user.getNickName() : null;
    }

    public static String getName(int uid) {
        return getName(uid, getNickName(uid));
    }

    public static String getName(UserObject user) {
        return user != null ? getName(user.getUid(), user.getNickName()) : null;
    }

    /**
     * The remark for uid, else name.
     */
    public static String getName(int uid, String name) {
        String remark = FriendDBManager.getInstance().getRemark(AppData.getUid(), uid);
        return StringUtils.isEmpty(remark) ? name : remark;
    }
}
