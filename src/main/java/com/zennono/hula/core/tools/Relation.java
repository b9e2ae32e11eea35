package com.zennono.hula.core.tools;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.BlacklistDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;

/**
 * How another user stands to the logged-in user, from the local database.
 */
public class Relation {

    /** The user counts as his own friend (a group call checks every member, the caller too). */
    public static boolean isFriend(int uid) {
        return uid == AppData.getUid() || FriendDBManager.getInstance().isFriend(AppData.getUid(), uid);
    }

    public static boolean inBlacklist(int uid) {
        return BlacklistDBManager.getInstance().exists(AppData.getUid(), uid);
    }
}
