package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;

import net.sqlcipher.Cursor;

/**
 * Per-user session values in session_info, one row per (user_id, type, target). Like the other
 * managers, failures are printed and swallowed.
 */
public class SessionDBManager extends DBManager {

    private SessionDBManager() {
    }

    private static class Holder {
        private static final SessionDBManager INSTANCE = new SessionDBManager();
    }

    public static SessionDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * True only when the stored value is "true"; a missing row gives false.
     */
    public boolean getBooleanValue(int userId, int type, String target) {
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("value")
                    .from("session_info")
                    .whereEquals("user_id", "type", "target")
                    .build(), String.valueOf(userId), String.valueOf(type), target);
            if (cursor != null && cursor.moveToFirst()) {
                return Boolean.parseBoolean(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return false;
    }

    public void insertOrUpdate(int userId, int type, String target, String value) {
        try {
            openDatabase();
            beginTransaction();
            insert(Sql.Builder()
                    .insertOrReplace("session_info")
                    .values("user_id", "type", "target", "value")
                    .build(), userId, type, target, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void deleteSession(int userId, int type, String target) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                    .delete("session_info")
                    .whereEquals("user_id", "type", "target")
                    .build(), userId, type, target);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Keeps the given user's rows and deletes those of every other user.
     */
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                    .delete("session_info")
                    .whereNotEquals("user_id")
                    .build(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                    .delete("session_info")
                    .whereEquals("user_id")
                    .build(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
