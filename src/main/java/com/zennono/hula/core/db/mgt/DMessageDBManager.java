/*
 * Stores and reads rows of the d_message_info table one user at a time, through a single shared
 * instance. Each public method opens the database, runs one statement built with Sql.Builder, and
 * closes the cursor and the database in finally, so no call depends on another having run first.
 * Exceptions are caught and printed, and the caller gets a default result (false, null, 0 or an
 * empty list) instead. The read flag is written as 1 or 0 and read back as a boolean. The three
 * clear methods differ in which users' rows they remove.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.DMessage;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class DMessageDBManager extends DBManager {

    /**
     * The instance lives in a nested class, so it is built only when getInstance first touches
     * Holder. The JVM initializes a class once, so every caller, including concurrent first
     * callers, gets the same object.
     */
    private static class Holder {
        private static final DMessageDBManager INSTANCE = new DMessageDBManager();
    }

    public static DMessageDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private DMessageDBManager() {

    }

    /**
     * Reports whether the user already has a message with this did, sender and type. mid is not
     * part of the match, so two messages with different mids but equal values in these three
     * fields count as the same. Any exception yields false.
     */
    public boolean exists(int userId, DMessage item) {
        Cursor cursor = null;
        try {
            openDatabase();
            // Query arguments go in as strings, one per placeholder, in the same order as the
            // whereEquals columns.
            cursor = query(Sql.Builder()
                            .select("mid")
                            .from("d_message_info")
                            .whereEquals("user_id", "did", "from_user", "type")
                            .build(),
                    String.valueOf(userId), item.getDid(), String.valueOf(item.getFrom()), String.valueOf(item.getType()));
            // At least one row means a match. A null cursor is treated as no match.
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
     * Writes one message row for the user. The boolean read flag is stored as 1 or 0 so that
     * getItem and getList can turn it back with > 0. Exceptions are printed, not rethrown.
     */
    public void insertItem(int userId, DMessage item) {
        try {
            openDatabase();
            beginTransaction();
            // Arguments follow the values column list exactly: mid, did, userId, from, type,
            // content, extend, time, read.
            insert(Sql.Builder()
                            .insert("d_message_info")
                            .values("mid", "did", "user_id", "from_user",
                                    "type", "content", "extend", "time",
                                    "read")
                            .build(),
                    item.getMid(), item.getDid(), userId, item.getFrom(), item.getType(),
                    item.getContent(), item.getExtend(), item.getTime(), item.isRead() ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Looks up one message by mid for the user and returns null when none matches or the query
     * fails. If several rows share the mid, orderByDesc on time puts the newest first, and only
     * that row is read.
     */
    public DMessage getItem(int userId, String mid) {
        DMessage msg = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("mid", "did", "from_user", "type",
                                    "content", "extend", "time", "read")
                            .from("d_message_info")
                            .whereEquals("user_id", "mid")
                            .orderByDesc("time")
                            .build(),
                    String.valueOf(userId), mid);
            if (cursor != null && cursor.moveToFirst()) {
                msg = new DMessage();
                // Column indexes follow the select list, from 0 for mid through 7 for read.
                msg.setMid(cursor.getString(0));
                msg.setDid(cursor.getString(1));
                msg.setFrom(cursor.getInt(2));
                msg.setType(cursor.getInt(3));
                msg.setContent(cursor.getString(4));
                msg.setExtend(cursor.getString(5));
                msg.setTime(cursor.getLong(6));
                // Any stored value above zero counts as read, the inverse of the 1/0 that
                // insertItem writes.
                msg.setRead(cursor.getInt(7) > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return msg;
    }

    /**
     * Returns the user's newest messages, most recent first, at most limit of them. For example,
     * with limit 20 and 50 stored rows, the 20 latest come back. If an error occurs, the list
     * holds whatever was read before it.
     */
    public List<DMessage> getList(int userId, int limit) {
        List<DMessage> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("mid", "did", "from_user", "type",
                                    "content", "extend", "time", "read")
                            .from("d_message_info")
                            .whereEquals("user_id")
                            .orderByDesc("time")
                            .limit()
                            .build(),
                    String.valueOf(userId), String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DMessage msg = new DMessage();
                    msg.setMid(cursor.getString(0));
                    msg.setDid(cursor.getString(1));
                    msg.setFrom(cursor.getInt(2));
                    msg.setType(cursor.getInt(3));
                    msg.setContent(cursor.getString(4));
                    msg.setExtend(cursor.getString(5));
                    msg.setTime(cursor.getLong(6));
                    msg.setRead(cursor.getInt(7) > 0);
                    items.add(msg);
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
     * Works like the two-argument getList, but andLess on time adds a second condition, so only
     * messages before the given time qualify. Passing the time of the oldest message already shown
     * fetches the next older page.
     */
    public List<DMessage> getList(int userId, int limit, long time) {
        List<DMessage> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("mid", "did", "from_user", "type",
                                    "content", "extend", "time", "read")
                            .from("d_message_info")
                            .whereEquals("user_id")
                            .andLess("time")
                            .orderByDesc("time")
                            .limit()
                            .build(),
                    String.valueOf(userId), String.valueOf(time), String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DMessage msg = new DMessage();
                    msg.setMid(cursor.getString(0));
                    msg.setDid(cursor.getString(1));
                    msg.setFrom(cursor.getInt(2));
                    msg.setType(cursor.getInt(3));
                    msg.setContent(cursor.getString(4));
                    msg.setExtend(cursor.getString(5));
                    msg.setTime(cursor.getLong(6));
                    msg.setRead(cursor.getInt(7) > 0);
                    items.add(msg);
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
     * Marks every message of the user as read in one update, whatever its mid.
     */
    public void setRead(int userId) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                            .update("d_message_info")
                            .set("read")
                            .whereEquals("user_id")
                            .build(),
                    1, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Marks only the message with this mid as read for the user. A mid that does not exist changes
     * nothing.
     */
    public void setRead(int userId, String mid) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                            .update("d_message_info")
                            .set("read")
                            .whereEquals("user_id", "mid")
                            .build(),
                    1, userId, mid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Counts the user's unread messages by selecting the rows whose read column equals 0 and
     * taking the cursor's row count, so each unread row is fetched rather than counted in SQL.
     * Returns 0 on failure.
     */
    public int getUnreadCount(int userId) {
        int ret = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("read")
                            .from("d_message_info")
                            .whereEquals("user_id", "read")
                            .build(),
                    String.valueOf(userId), "0");
            if (cursor != null) {
                ret = cursor.getCount();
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
     * Removes one message, matched on both userId and mid, so another user's message with the same
     * mid is left alone.
     */
    public void deleteItem(int userId, String mid) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("d_message_info").whereEquals("user_id", "mid").build(), userId, mid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Keeps the given user's messages and deletes every other user's rows, through whereNotEquals
     * on user_id.
     */
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("d_message_info").whereNotEquals("user_id").build(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes only the given user's messages, the opposite of clearCache.
     */
    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("d_message_info").whereEquals("user_id").build(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes every row in d_message_info, with no user filter.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("d_message_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
