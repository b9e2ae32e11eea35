package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Chat;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * Every method opens the database, works, and then closes the cursor and the database in finally,
 * so both are released even when the statement throws. Exceptions are printed and swallowed.
 * Callers get an empty list, null, 0 or false, and cannot tell a failure from missing data.
 */
public class IMChatDBManager extends DBManager {

    private IMChatDBManager() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, and the JVM's class
     * initialisation makes that single construction thread-safe without locking.
     */
    private static class Holder {
        private static final IMChatDBManager INSTANCE = new IMChatDBManager();
    }

    public static IMChatDBManager getInstance() {
        return Holder.INSTANCE;
    }

    public List<Chat> getChatList(int zUid) {
        List<Chat> chatList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // Arguments bind in column order: zUid to user_id, 0 to state, then 1 and 2 to the two
            // chat_type terms. Only rows with state 0 and chat_type 1 or 2 are returned, newest
            // sort_key first.
            cursor = query(Sql.Builder()
                    .select("cid", "chat_type")
                    .from("chat_info2")
                    .whereEquals("user_id", "state")
                    .andEqualsOr("chat_type", "chat_type")
                    .orderByDesc("sort_key")
                    .build(),
                    String.valueOf(zUid),
                    String.valueOf(0),
                    String.valueOf(1),
                    String.valueOf(2));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Chat item = new Chat();
                    item.setChatId(cursor.getString(0));
                    item.setChatType(cursor.getInt(1));
                    chatList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return chatList;
    }

    /**
     * Arguments bind as zUid to user_id, 0 to state and 2 to chat_type, giving only state-0 rows
     * of chat type 2 as cid strings, newest sort_key first.
     */
    public List<String> getGroupList(int zUid) {
        List<String> gidList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("cid")
                    .from("chat_info2")
                    .whereEquals("user_id", "state", "chat_type")
                    .orderByDesc("sort_key")
                    .build(),
                    String.valueOf(zUid),
                    String.valueOf(0),
                    String.valueOf(2));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String gid = cursor.getString(0);
                    gidList.add(gid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return gidList;
    }

    /**
     * There is no state or chat_type filter, so every row of zUid is returned, newest sort_key
     * first.
     */
    public List<Chat> getList(int zUid) {
        List<Chat> chatList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("cid", "chat_type", "mid", "new_count", "sort_key", "top", "state")
                    .from("chat_info2")
                    .whereEquals("user_id")
                    .orderByDesc("sort_key")
                    .build(),
                    String.valueOf(zUid));
            // The getter indexes 0 to 6 must stay in step with the select list order.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Chat item = new Chat();
                    item.setChatId(cursor.getString(0));
                    item.setChatType(cursor.getInt(1));
                    item.setMoId(cursor.getString(2));
                    item.setUnreadCount(cursor.getInt(3));
                    item.setSortKey(cursor.getLong(4));
                    item.setTop(cursor.getLong(5));
                    item.setState(cursor.getInt(6));
                    chatList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return chatList;
    }

    /**
     * This returns null for a null chatId, for no matching row, or when the query fails. If
     * several rows match, only the first is read. chatId is copied from the argument rather than
     * read back.
     */
    public Chat getItem(int zUid, String chatId) {
        Chat item = null;
        if (chatId == null) {
            return item;
        }
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("chat_type", "mid", "new_count", "sort_key", "top", "state")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid")
                    .build(),
                    String.valueOf(zUid), chatId);
            // Column indexes follow the select order above. Index 0 is chat_type here, because cid
            // is not selected.
            if (cursor != null && cursor.moveToFirst()) {
                item = new Chat();
                item.setChatId(chatId);
                item.setChatType(cursor.getInt(0));
                item.setMoId(cursor.getString(1));
                item.setUnreadCount(cursor.getInt(2));
                item.setSortKey(cursor.getLong(3));
                item.setTop(cursor.getLong(4));
                item.setState(cursor.getInt(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return item;
    }

    /**
     * This returns 0 when no row matches or the query fails, so a stored chat_type of 0 cannot be
     * told apart from a miss. Unlike the other lookups, there is no early return for a null
     * chatId.
     */
    public int getChatType(int zUid, String chatId) {
        int chatType = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("chat_type")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid")
                    .build(),
                    String.valueOf(zUid), chatId);
            if (cursor != null && cursor.moveToFirst()) {
                chatType = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return chatType;
    }

    /**
     * This returns 0 for a null chatId, no row, or a failed query.
     */
    public int getUnreadCount(int zUid, String chatId) {
        int unreadCount = 0;
        if (chatId == null) {
            return unreadCount;
        }
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("new_count")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid")
                    .build(),
                    String.valueOf(zUid), chatId);
            if (cursor != null && cursor.moveToFirst()) {
                unreadCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return unreadCount;
    }

    /**
     * This returns 0 for a null chatId, no row, or a failed query.
     */
    public long getTop(int zUid, String chatId) {
        long top = 0;
        if (chatId == null) {
            return top;
        }
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("top")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid")
                    .build(),
                    String.valueOf(zUid), chatId);
            if (cursor != null && cursor.moveToFirst()) {
                top = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return top;
    }

    /**
     * The unreadCount argument, not item's own count, is written to new_count. Writes run between
     * beginTransaction and endTransaction, and endTransaction is in finally so the transaction is
     * always ended.
     */
    public void insertItem(int zUid, Chat item, int unreadCount) {
        try {
            openDatabase();
            beginTransaction();
            insert(Sql.Builder()
                    .insert("chat_info2")
                    .values("user_id", "cid", "chat_type", "mid", "new_count", "sort_key", "top", "state")
                    .build(),
                    zUid,
                    item.getChatId(),
                    item.getChatType(),
                    item.getMoId(),
                    unreadCount,
                    item.getSortKey(),
                    item.getTop(),
                    item.getState());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * On a unique-key conflict the existing row is replaced as a whole, so all eight columns,
     * including top, take the values passed here. The unreadCount argument is stored as new_count
     * in place of item's own unread count.
     */
    public void insertOrUpdate(int zUid, Chat item, int unreadCount) {
        try {
            openDatabase();
            beginTransaction();
            insert(Sql.Builder()
                    .insertOrReplace("chat_info2")
                    .values("user_id", "cid", "chat_type", "mid", "new_count", "sort_key", "top", "state")
                    .build(),
                    zUid,
                    item.getChatId(),
                    item.getChatType(),
                    item.getMoId(),
                    unreadCount,
                    item.getSortKey(),
                    item.getTop(),
                    item.getState());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public boolean exists(int zUid, String chatId) {
        if (chatId == null) {
            return false;
        }
        boolean ret = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("cid")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid")
                    .build(),
                    String.valueOf(zUid), chatId);
            // A row count above zero is enough. The row's contents are not read.
            if (cursor != null && cursor.getCount() > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ret;
    }

    public void updateItem(int zUid, Chat item) {
        try {
            openDatabase();
            beginTransaction();
            // The SET values are passed first and the WHERE values after them, in column order.
            // chat_type is part of the WHERE, so a row stored under a different chat type is left
            // unchanged. The top column is never written here.
            update(Sql.Builder()
                    .update("chat_info2")
                    .set("mid", "new_count", "sort_key", "state")
                    .whereEquals("user_id", "cid", "chat_type")
                    .build(),
                    item.getMoId(),
                    item.getUnreadCount(),
                    item.getSortKey(),
                    item.getState(),
                    zUid,
                    item.getChatId(),
                    item.getChatType());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * mid and sort_key are set together, which moves the chat in lists ordered by sort_key desc.
     */
    public void updateMessage(int zUid, String chatId, String moId, double sortKey) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                    .update("chat_info2")
                    .set("mid", "sort_key")
                    .whereEquals("user_id", "cid")
                    .build(),
                    moId, sortKey, zUid, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Only mid changes and sort_key is left as it was, so the chat keeps its place in lists
     * ordered by sort_key.
     */
    public void updateMessage(int zUid, String chatId, String moId) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                    .update("chat_info2")
                    .set("mid")
                    .whereEquals("user_id", "cid")
                    .build(),
                    moId, zUid, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateUnreadCount(int zUid, String chatId, int unreadCount) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                    .update("chat_info2")
                    .set("new_count")
                    .whereEquals("user_id", "cid")
                    .build(),
                    unreadCount, zUid, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateTop(int zUid, String chatId, long top) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                    .update("chat_info2")
                    .set("top")
                    .whereEquals("user_id", "cid")
                    .build(),
                    top, zUid, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateState(int zUid, String chatId, int state) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                    .update("chat_info2")
                    .set("state")
                    .whereEquals("user_id", "cid")
                    .build(),
                    state, zUid, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * This removes the single chat row matching both zUid and chatId. Other users' rows with the
     * same cid are kept.
     */
    public void deleteChat(int zUid, String chatId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                    .delete("chat_info2")
                    .whereEquals("user_id", "cid")
                    .build(),
                    zUid, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * This sums new_count over zUid's rows with state 0 only. Counts of zero or below are skipped,
     * so a negative stored value never lowers the total. For example, rows of 3, -1 and 5 give 8.
     */
    public int getUnreadCount(int zUid) {
        int unreadCount = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("new_count")
                    .from("chat_info2")
                    .whereEquals("user_id", "state")
                    .build(),
                    String.valueOf(zUid), String.valueOf(0));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        unreadCount += count;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return unreadCount;
    }

    @Override
    public void clearCache(int zUid) {
        // This keeps zUid's rows and deletes the rows of every other user, unlike clearAll(int),
        // which deletes only zUid's rows.
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                    .delete("chat_info2")
                    .whereNotEquals("user_id")
                    .build(), zUid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearAll(int zUid) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                    .delete("chat_info2")
                    .whereEquals("user_id")
                    .build(), zUid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                    .delete("chat_info2")
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
