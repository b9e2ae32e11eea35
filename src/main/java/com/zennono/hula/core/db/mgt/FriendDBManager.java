/*
 * Keeps the friend_info table, which holds friend ids and remarks per user, through a single
 * shared instance. Each method opens the database and closes it in finally, and every write runs
 * between beginTransaction and endTransaction. The batch writers compile one statement with
 * getStatement, rebind and run it for each item, and call setSuccessful only after the whole loop
 * finishes. Errors are printed and swallowed, so readers fall back to false, null or an empty
 * list. There are three ways to write: insertOrReplace overwrites a conflicting row, tryInsert's
 * insertOrIgnore keeps it, and updateRemark changes only rows already present.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.data.FriendData;
import com.zennono.hula.core.db.Sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class FriendDBManager extends DBManager {

    /**
     * Nested holder class: the instance is built on the first getInstance call, and class
     * initialization runs only once.
     */
    private static class Holder {
        private static final FriendDBManager INSTANCE = new FriendDBManager();
    }

    public static FriendDBManager getInstance() {
        return Holder.INSTANCE;
    }

    private FriendDBManager() {

    }

    /**
     * True when the user has a row for fid. False when none exists or the query throws.
     */
    public boolean isFriend(int userId, int fid) {
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("f_uid")
                            .from("friend_info")
                            .whereEquals("user_id", "f_uid")
                            .build(),
                    String.valueOf(userId), String.valueOf(fid));
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return false;
    }

    /**
     * Returns the friend ids stored for the user in whatever order the query yields them, since
     * there is no ORDER BY. Returns an empty list when there are no rows or the query fails.
     */
    public List<Integer> getFriendList(int userId) {
        List<Integer> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("f_uid")
                            .from("friend_info")
                            .whereEquals("user_id")
                            .build(),
                    String.valueOf(userId));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    items.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return items;
    }

    /**
     * Runs the same query as getFriendList and returns the same ids.
     */
    public List<Integer> getList(int userId) {
        List<Integer> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("f_uid")
                            .from("friend_info")
                            .whereEquals("user_id")
                            .build(),
                    String.valueOf(userId));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ret.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Deletes one friend row, matched on both the user id and the friend id.
     */
    public void deleteItem(int userId, int fid) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                            .delete("friend_info")
                            .whereEquals("user_id", "f_uid")
                            .build(),
                    userId, fid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes several friends with one compiled statement inside one transaction. An empty ids
     * list runs no deletes but still reaches setSuccessful.
     */
    public void deleteList(int userId, List<Integer> ids) {
        try {
            openDatabase();
            beginTransaction();
            SQLiteStatement stmt = getStatement(Sql.Builder()
                    .delete("friend_info")
                    .whereEquals("user_id", "f_uid")
                    .build());
            if (stmt != null) {
                try {
                    for (int fuid : ids) {
                        // Parameters are rebound on every pass: slot 1 is user_id and slot 2 is
                        // f_uid, in the order of whereEquals.
                        stmt.bindLong(1, userId);
                        stmt.bindLong(2, fuid);
                        stmt.executeUpdateDelete();
                    }
                    setSuccessful();
                } finally {
                    // close sits in finally, so it runs whether or not the loop finishes. Success is
                    // marked only when every row went through.
                    stmt.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Writes friends in bulk. Because of insertOrReplace, a row that conflicts with an existing
     * key is replaced, so its remark takes the new value. For three items, the statement is bound
     * and executed three times, then the transaction is marked successful once.
     */
    public void insertList(int userId, Collection<FriendData> items) {
        try {
            openDatabase();
            beginTransaction();

            SQLiteStatement stmt = getStatement(Sql.Builder()
                    .insertOrReplace("friend_info")
                    .values("user_id", "f_uid", "f_remark")
                    .build());

            if (stmt != null) {
                try {
                    for (FriendData item : items) {
                        stmt.bindLong(1, userId);
                        stmt.bindLong(2, item.getUid());
                        // Slot 3 is f_remark, the third of the values columns.
                        bindString(stmt, 3, item.getRemark());
                        stmt.executeInsert();
                    }
                    setSuccessful();
                } finally {
                    stmt.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Adds the friend only if no conflicting row exists. insertOrIgnore leaves an existing row and
     * its remark unchanged, and a new row gets no remark from this call.
     */
    public void tryInsert(int userId, int fid) {
        try {
            openDatabase();
            beginTransaction();
            insert(Sql.Builder()
                            .insertOrIgnore("friend_info")
                            .values("user_id", "f_uid")
                            .build(),
                    userId, fid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Updates remarks for a batch of friends. Friends with no row for the user are matched by
     * nothing in the UPDATE and are not created.
     */
    public void updateRemark(int userId, List<FriendData> items) {
        try {
            openDatabase();
            beginTransaction();
            SQLiteStatement stmt = getStatement(Sql.Builder()
                    .update("friend_info")
                    .set("f_remark")
                    .whereEquals("user_id", "f_uid")
                    .build());
            if (stmt != null) {
                try {
                    for (FriendData item : items) {
                        // Binding order follows the SQL: slot 1 is the SET value f_remark, then
                        // slot 2 user_id and slot 3 f_uid from the WHERE clause.
                        bindString(stmt, 1, item.getRemark());
                        stmt.bindLong(2, userId);
                        stmt.bindLong(3, item.getUid());
                        stmt.executeUpdateDelete();
                    }
                    setSuccessful();
                } finally {
                    stmt.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Sets one friend's remark. remark is passed as an Object and bound as given, ahead of userId
     * and friendId because SET precedes WHERE.
     */
    public void updateRemark(int userId, int friendId, Object remark) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                            .update("friend_info")
                            .set("f_remark")
                            .whereEquals("user_id", "f_uid")
                            .build(),
                    remark, userId, friendId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns the stored remark, or null when no row matches or the query fails.
     */
    public String getRemark(int userId, int friendId) {
        String ret = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("f_remark")
                            .from("friend_info")
                            .whereEquals("user_id", "f_uid")
                            .build(),
                    String.valueOf(userId), String.valueOf(friendId));
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Writes one friend with a remark and replaces any conflicting row, unlike tryInsert, which
     * keeps the existing row.
     */
    public void insertOrReplace(int userId, int fid, String remark) {
        try {
            openDatabase();
            beginTransaction();
            insert(Sql.Builder()
                            .insertOrReplace("friend_info")
                            .values("user_id", "f_uid", "f_remark")
                            .build(),
                    userId, fid, remark);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes the friend rows of every user except the given one.
     */
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("friend_info").whereNotEquals("user_id").build(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes only the given user's friend rows.
     */
    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("friend_info").whereEquals("user_id").build(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Empties friend_info for all users.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("friend_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
