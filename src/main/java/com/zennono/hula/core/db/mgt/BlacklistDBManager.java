/*
 * Stores, for each user id, the set of user keys that user has blocked, in the blacklist_info
 * table, through a single instance returned by getInstance. Each method opens the database, runs
 * one Sql.Builder statement and closes everything in finally; writes go inside beginTransaction
 * and endTransaction. Exceptions are printed and swallowed.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;

import net.sqlcipher.Cursor;

public class BlacklistDBManager extends DBManager {

    private static class Holder {
        private static final BlacklistDBManager INSTANCE = new BlacklistDBManager();
    }

    private BlacklistDBManager() {
        super();
    }

    public static BlacklistDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns true when the pair is on record and false when it is not or the query throws.
     */
    public boolean exists(int userId, int userKey) {
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("user_key")
                    .from("blacklist_info")
                    .whereEquals("user_id", "user_key")
                    .build();
            cursor = query(sql, String.valueOf(userId), String.valueOf(userKey));
            if (cursor != null && cursor.getCount() > 0) {
                // Returning from inside try still runs the finally block, so the cursor and
                // database are closed on this path too.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return false;
    }

    /**
     * Uses insertOrIgnore, so a row that conflicts with an existing one is skipped rather than
     * replaced.
     */
    public void insertItem(int userId, int userKey) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .insertOrIgnore("blacklist_info")
                    .values("user_id", "user_key")
                    .build();
            insert(sql, userId, userKey);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Removes just this pair; the user's other entries stay.
     */
    public void deleteItem(int userId, int userKey) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("blacklist_info")
                    .whereEquals("user_id", "user_key")
                    .build();
            delete(sql, userId, userKey);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Delegates to clearAll(), which empties the table for every user, including userId.
     */
    @Override
    public void clearCache(int userId) {
        clearAll();
    }

    /**
     * Deletes only the entries recorded under userId.
     */
    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("blacklist_info")
                    .whereEquals("user_id")
                    .build();
            delete(sql, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Empties blacklist_info for all users.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("blacklist_info")
                    .build();
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
