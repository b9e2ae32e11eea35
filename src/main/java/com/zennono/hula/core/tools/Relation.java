package com.zennono.hula.core.tools;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.BlacklistDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;

/**
 * How another user stands to the logged-in user, from the local database.
 */
public class Relation {

    public static boolean isFriend(int uid) {
        return FriendDBManager.getInstance().isFriend(AppData.getUid(), uid);
    }

    public static boolean inBlacklist(int uid) {
        return BlacklistDBManager.getInstance().exists(AppData.getUid(), uid);
    }
}
