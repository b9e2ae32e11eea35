/*
 * Stores and looks up chat entries in simple_chat_info, each tied to a user by user_id together
 * with the chat id cid, through one shared instance. Every method opens the database and closes it
 * in a finally block, and the insert and the deletes run between beginTransaction and
 * endTransaction. Failures are printed and swallowed, so the lookups return null on error and the
 * writes simply return.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.SimpleChat;

import net.sqlcipher.Cursor;

public class SimpleChatDBManager extends DBManager {

    /**
     * Built once, when getInstance first loads this class.
     */
    private static class Holder {
        private static final SimpleChatDBManager INSTANCE = new SimpleChatDBManager();
    }

    private SimpleChatDBManager() {
    }

    public static SimpleChatDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Adds one chat row for user uid inside its own transaction.
     */
    public void insert(int uid, SimpleChat simpleChat) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrIgnore("simple_chat_info")
                    .values("user_id", "cid", "type", "icon", "title", "content", "extend")
                    .build();
            // The values go through the base insert in column order: uid, chat id, type, icon,
            // title, content, extend.
            insert(sql, uid, simpleChat.getChatId(), simpleChat.getChatType(), simpleChat.getIcon(), simpleChat.getTitle(), simpleChat.getContent(), simpleChat.getExtend());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns the chat for this user and cid, or null when none matches or the query fails.
     */
    public SimpleChat getItem(int uid, String cid) {
        SimpleChat chat = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("type", "icon", "title", "content", "extend")
                    .from("simple_chat_info").whereEquals("user_id", "cid").build();
            // The arguments fill the two placeholders in order, user_id first and then cid.
            cursor = query(sql, String.valueOf(uid), cid);
            if (cursor != null && cursor.moveToFirst()) {
                chat = new SimpleChat();
                // cid is not in the select list, so the returned chat takes it from the argument.
                chat.setChatId(cid);
                // Indexes follow the select list, which starts at type, so index 0 is type and
                // index 4 is extend.
                chat.setChatType(cursor.getInt(0));
                chat.setIcon(cursor.getString(1));
                chat.setTitle(cursor.getString(2));
                chat.setContent(cursor.getString(3));
                chat.setExtend(cursor.getString(4));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return chat;
    }

    /**
     * Reads only the extend column for this user and cid, or null when there is no such row or the
     * query fails.
     */
    public String getExtend(int uid, String cid) {
        String chat = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("extend")
                    .from("simple_chat_info").whereEquals("user_id", "cid").build();
            cursor = query(sql, String.valueOf(uid), cid);
            if (cursor != null && cursor.moveToFirst()) {
                chat = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return chat;
    }

    @Override
    public void clearAll(int uid) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("simple_chat_info").whereEquals("user_id").build();
            delete(sql, uid);
        } catch (Exception ex) {
            ex.printStackTrace();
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
            String sql = Sql.Builder().delete("simple_chat_info").build();
            delete(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearCache(final int uid) {
    }
}
