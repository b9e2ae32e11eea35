/*
 * Reads and writes one row of per-chat settings in chat_setting_info, keyed by the pair of user_id
 * and chat_id, through the helpers inherited from DBManager. Every method opens the database and
 * builds its SQL with Sql.Builder. In a finally block it then closes the cursor or ends the
 * transaction, and calls closeDatabase. The getters swallow any exception and return their
 * default, so a missing row and a failed query look the same to callers. insertOrIgnore creates
 * the row, and the update methods only change a row that already exists.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.ChatSetting;

import net.sqlcipher.Cursor;

public class ChatSettingDBManager extends DBManager {

    private ChatSettingDBManager() {
    }

    /**
     * Lazy holder: INSTANCE is built once, when the JVM first initializes this nested class during
     * the first getInstance call.
     */
    private static class Holder {
        private static final ChatSettingDBManager INSTANCE = new ChatSettingDBManager();
    }

    public static ChatSettingDBManager getInstance() {
        return ChatSettingDBManager.Holder.INSTANCE;
    }

    /**
     * Returns true only when a row exists and its dnd value is above zero. No row, a zero or
     * negative value, or any exception gives false; for example a value of 2 written by updateMute
     * reads back as true.
     */
    public boolean isDnd(int selfId, String chatId) {
        boolean isDnd = false;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("dnd").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            // selfId is passed as text because query takes String arguments, and the two values
            // bind in the order of the where columns, user_id then chat_id.
            cursor = query(sql, String.valueOf(selfId), chatId);
            if (null != cursor && cursor.moveToFirst()) {
                isDnd = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return isDnd;
    }

    /**
     * Same lookup as isDnd but on the keep column: false unless a row exists with keep above zero.
     */
    public boolean isKeep(int selfId, String chatId) {
        boolean isKeep = false;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("keep").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(selfId), chatId);
            if (null != cursor && cursor.moveToFirst()) {
                isKeep = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return isKeep;
    }

    /**
     * Returns the empty string when no row matches or the query fails.
     */
    public String getAlias(int selfId, String chatId) {
        String alias = "";
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("alias").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(selfId), chatId);
            if (null != cursor && cursor.moveToFirst()) {
                alias = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return alias;
    }

    /**
     * Same pattern as getAlias on the notice column, with the empty string as the default.
     */
    public String getNotice(int selfId, String chatId) {
        String notice = "";
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("notice").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(selfId), chatId);
            if (null != cursor && cursor.moveToFirst()) {
                notice = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return notice;
    }

    /**
     * Reads show_member_name, which updateShowName stores as 1 or 0; any value above zero counts
     * as shown.
     */
    public boolean isShowMemberName(int selfId, String chatId) {
        boolean isShowMember = false;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("show_member_name").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(selfId), chatId);
            if (null != cursor && cursor.moveToFirst()) {
                isShowMember = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return isShowMember;
    }

    /**
     * Unlike getAlias and getNotice the default here is null, so callers must handle null when no
     * row matches or the query fails.
     */
    public String getBackground(int selfId, String chatId) {
        String background = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("background").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(selfId), chatId);
            if (null != cursor && cursor.moveToFirst()) {
                background = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return background;
    }

    /**
     * Creates the settings row for the pair with only the key columns set; INSERT OR IGNORE turns
     * a repeat call for an existing pair into a no-op.
     */
    public void insertOrIgnore(int selfId, String chatId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrIgnore("chat_setting_info").values("user_id", "chat_id").build();
            // insert marks the transaction successful only if execSQL did not throw; otherwise the
            // flag stays unset and endTransaction in the finally block rolls the insert back.
            insert(sql, selfId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Binds the boolean directly, unlike updateShowName and updateSetting, which convert it to 1
     * or 0 first.
     */
    public void updateKeep(int selfId, String chatId, boolean keep) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("keep").whereEquals("user_id", "chat_id").build();
            // Arguments follow the set column first and then the where columns: keep, selfId,
            // chatId. If no row exists for the pair the update matches nothing and raises no
            // error.
            update(sql, keep, selfId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateBackground(int selfId, String chatId, String bg) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("background").whereEquals("user_id", "chat_id").build();
            update(sql, bg, selfId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Writes the mute value into the dnd column that isDnd reads, so any value above zero makes
     * isDnd return true and 0 makes it false.
     */
    public void updateMute(int selfId, String chatId, int mute) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("dnd").whereEquals("user_id", "chat_id").build();
            update(sql, mute, selfId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateAlias(int selfId, String chatId, String alias) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("alias").whereEquals("user_id", "chat_id").build();
            update(sql, alias, selfId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateShowName(int selfId, String chatId, boolean isShow) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("show_member_name").whereEquals("user_id", "chat_id").build();
            // The flag is stored as 1 or 0 so isShowMemberName can compare it against zero.
            update(sql, (isShow ? 1 : 0), selfId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateNotice(int selfId, String chatId, String notice) {
        // A null notice returns before the database is opened, so this method can't set the column
        // to NULL; an empty string still overwrites it.
        if (notice == null) {
            return;
        }
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("notice").whereEquals("user_id", "chat_id").build();
            update(sql, notice, selfId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateSetting(int selfId, String chatId, ChatSetting chatSetting) {
        // A null setting returns before the database is opened, leaving the row unchanged.
        if (chatSetting == null) {
            return;
        }
        try {
            openDatabase();
            beginTransaction();
            // Writes alias, dnd and keep in one statement, and the five arguments follow that
            // order before the key. For example alias "Team", mute 1 and keep true become ("Team",
            // 1, 1, selfId, chatId); notice, background and show_member_name are not touched.
            String sql = Sql.Builder().update("chat_setting_info").set("alias", "dnd", "keep").whereEquals("user_id", "chat_id").build();
            update(sql, chatSetting.getAlias(), chatSetting.getMute(), chatSetting.isKeep() ? 1 : 0, selfId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearCache(int selfId) {
        // Ignores selfId and clears the whole table through clearAll(), so the settings of every
        // user are removed.
        clearAll();
    }

    @Override
    public void clearAll(int selfId) {
        try {
            openDatabase();
            beginTransaction();
            // Deletes only the rows whose user_id equals selfId.
            String sql = Sql.Builder().delete("chat_setting_info").whereEquals("user_id").build();
            delete(sql, selfId);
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
            // No where clause, so every row of the table is deleted.
            String sql = Sql.Builder().delete("chat_setting_info").build();
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
