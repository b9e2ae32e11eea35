/*
 * Reads and writes the apply_info table, one user id at a time, through a single shared instance
 * returned by getInstance. Each query or write method follows the same cycle: openDatabase, build
 * the statement with Sql.Builder, run it with arguments given in the order of the columns the
 * builder names, then close the cursor and the database in finally. Each write method also wraps
 * its statement in beginTransaction and endTransaction. Exceptions are printed and swallowed, so
 * callers get an empty list, null, zero or a silent no-op instead of an error.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Apply;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class ApplyDBManager extends DBManager {

    /**
     * The JVM loads Holder on the first getInstance call, so the single instance is built lazily
     * and only once, through class initialization.
     */
    private static class Holder {
        private static final ApplyDBManager INSTANCE = new ApplyDBManager();
    }

    private ApplyDBManager() {
        super();
    }

    public static ApplyDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the f_uid of every row for the user, in no set order and with no filter on state or
     * read.
     */
    public List<Integer> getList(int userId) {
        List<Integer> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("f_uid")
                    .from("apply_info")
                    .whereEquals("user_id")
                    .build();
            cursor = query(sql, String.valueOf(userId));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Returns the rows matching both the user and the state, newest first and capped at limit.
     * Only fid, time and content are read, and each row is handed back as its Apply.toString text
     * rather than as an object.
     */
    public List<String> getList(int userId, int state, int limit) {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("f_uid", "time", "content")
                    .from("apply_info")
                    .whereEquals("user_id", "state")
                    .orderByDesc("time")
                    .limit()
                    .build();
            // The arguments fill the whereEquals columns first and the limit last; for example (7,
            // 2, 10) yields at most ten rows of user 7 that have state 2.
            cursor = query(sql, String.valueOf(userId), String.valueOf(state), String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Apply apply = new Apply();
                    apply.setFid(cursor.getInt(0));
                    apply.setTime(cursor.getDouble(1));
                    apply.setContent(cursor.getString(2));
                    list.add(apply.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Returns every row for the user, newest first, with all five columns mapped onto Apply
     * objects.
     */
    public List<Apply> getApplyList(int userId) {
        List<Apply> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("f_uid", "time", "content", "state", "read")
                    .from("apply_info")
                    .whereEquals("user_id")
                    .orderByDesc("time")
                    .build();
            cursor = query(sql, String.valueOf(userId));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Apply apply = new Apply();
                    apply.setFid(cursor.getInt(0));
                    apply.setTime(cursor.getDouble(1));
                    apply.setContent(cursor.getString(2));
                    apply.setState(cursor.getInt(3));
                    // read is stored as an integer; any value above 0 becomes true, and 0 or a
                    // negative value becomes false.
                    apply.setRead(cursor.getInt(4) > 0);
                    list.add(apply);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Two queries are nested: the inner one picks the user's rows newest first, and the outer one
     * re-sorts them by ascending state and then applies the cap. read is not selected here, so
     * setRead is never called on these objects.
     */
    public List<Apply> getApplyList(int userId, int limit) {
        List<Apply> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String subSql = Sql.Builder()
                    .selectAll()
                    .from("apply_info")
                    .whereEquals("user_id")
                    .orderByDesc("time")
                    .build();

            String sql = Sql.Builder()
                    .select("f_uid", "time", "content", "state")
                    .fromChild(subSql)
                    .orderByAsc("state")
                    .limit()
                    .build();

            // userId binds to the user_id test inside the subquery and limit binds to the outer
            // limit; for example (7, 5) yields at most five of user 7's rows, lowest state first.
            cursor = query(sql, String.valueOf(userId), String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Apply apply = new Apply();
                    apply.setFid(cursor.getInt(0));
                    apply.setTime(cursor.getDouble(1));
                    apply.setContent(cursor.getString(2));
                    apply.setState(cursor.getInt(3));
                    list.add(apply);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Returns the content of the user's row for fid only while its read flag is 0. It returns null
     * when no unread row matches or the query throws.
     */
    public String getContent(int userId, int fid) {
        Cursor cursor = null;
        String result = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("content")
                    .from("apply_info")
                    .whereEquals("user_id", "f_uid", "read")
                    .build();
            cursor = query(sql, String.valueOf(userId), String.valueOf(fid), "0");
            if (cursor != null) {
                // If several rows match, each pass overwrites result, so the content of the last
                // row the cursor visits is returned.
                while (cursor.moveToNext()) {
                    result = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    /**
     * Returns the f_uid of each of the user's rows whose read flag is 0.
     */
    public List<Integer> getNewList(int userId) {
        List<Integer> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("f_uid")
                    .from("apply_info")
                    .whereEquals("user_id", "read")
                    .build();
            cursor = query(sql, String.valueOf(userId), "0");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Counts the user's rows that have read = 0 and state = 1; the result is 0 on failure.
     */
    public int getUnreadCount(int userId) {
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("f_uid")
                    .from("apply_info")
                    .whereEquals("user_id", "read", "state")
                    .build();
            cursor = query(sql, String.valueOf(userId), "0", "1");
            if (cursor != null) {
                // The count comes from the cursor's row count, so no row is stepped through.
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return count;
    }

    /**
     * Removes the single user/fid pair; the user's other rows are untouched.
     */
    public void deleteItem(int userId, int fid) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("apply_info")
                    .whereEquals("user_id", "f_uid")
                    .build();
            delete(sql, userId, fid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Writes one row with insertOrReplace, so a new pair is inserted and a conflicting row is
     * replaced. read is not among the written columns, and the values follow the column order
     * given to values().
     */
    public void insertOrUpdate(int userId, Apply item) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .insertOrReplace("apply_info")
                    .values("user_id", "f_uid", "content", "state", "time")
                    .build();
            insert(sql, userId,
                    item.getFid(),
                    item.getContent(),
                    item.getState(),
                    item.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateState(int userId, int fid, int state) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .update("apply_info")
                    .set("state")
                    .whereEquals("user_id", "f_uid")
                    .build();
            // state is passed first because the set column comes before the where columns in the
            // built statement.
            update(sql, state, userId, fid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Sets the read flag on every row of the user at once, storing true as 1 and false as 0.
     */
    public void setRead(int userId, boolean isRead) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .update("apply_info")
                    .set("read")
                    .whereEquals("user_id")
                    .build();
            update(sql, isRead ? 1 : 0, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes the rows of every other user and keeps only those of userId.
     */
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("apply_info")
                    .whereNotEquals("user_id")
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
     * Deletes only the rows belonging to userId.
     */
    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("apply_info")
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
     * Deletes every row of apply_info, whatever the user.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("apply_info")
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
