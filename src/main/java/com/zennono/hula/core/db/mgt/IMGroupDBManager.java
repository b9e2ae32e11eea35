/*
 * Stores and reads chat-group rows in the group_info table, keyed by a user id together with a
 * group id so that several users' groups can share one table. One lazily built instance serves all
 * callers. Every method runs the same pattern: open the database, run one statement built with the
 * Sql builder, then close the cursor and the database in a finally block. Writes also wrap their
 * statement in beginTransaction and endTransaction. Exceptions are printed and swallowed, so a
 * failed read returns its default value and a failed write returns normally.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.ChatGroup;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * The connection, transaction, cursor and column-reading helpers are inherited from DBManager, and
 * the three clear methods override it.
 */
public class IMGroupDBManager extends DBManager {

    public static IMGroupDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The nested class is loaded only on the first getInstance call, so the instance is created
     * then. The JVM runs class initialization just once.
     */
    private static class Holder {
        private static final IMGroupDBManager INSTANCE = new IMGroupDBManager();
    }

    /**
     * Private so that getInstance stays the only way to obtain the manager.
     */
    private IMGroupDBManager() {

    }

    public boolean exists(int userId, String gid) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            openDatabase();
            // A row matches only when both user_id and gid match. The two arguments follow the
            // column order given to whereEquals, and userId is passed as a string.
            cursor = query(Sql.Builder().select("gid").from("group_info").whereEquals("user_id", "gid").build(),
                    String.valueOf(userId), gid);
            // Any row count above zero means true. A missing row and a query error both yield
            // false.
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return exist;
    }

    public List<ChatGroup> getList(int userId) {
        // Created before the try, so callers get an empty list, never null, when nothing matches
        // or the query throws.
        List<ChatGroup> groupList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // Only rows whose state column equals "0" are listed. Rows written with any other
            // state, for example through updateState, are left out.
            cursor = query(Sql.Builder().select("gid", "group_icon", "group_name").from("group_info").whereEquals("user_id", "state").build(),
                            String.valueOf(userId), "0");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatGroup item = new ChatGroup();
                    // Columns are read by position, so indexes 0, 1 and 2 must stay in the order
                    // gid, group_icon, group_name that select lists.
                    item.setGid(cursor.getString(0));
                    item.setIcon(cursor.getString(1));
                    item.setName(cursor.getString(2));
                    groupList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return groupList;
    }

    public void insertItem(int uid, ChatGroup item) {
        try {
            openDatabase();
            beginTransaction();
            // The eight values match the eight column names one to one by position. Adding a
            // column means adding its value at the same place in both lists.
            insert(Sql.Builder().insert("group_info").values("user_id", "gid", "group_name", "group_type", "group_icon", "member_count", "creator", "state").build(),
                    uid, item.getGid(), item.getName(), item.getType(), item.getIcon(), item.getMemberCount(), item.getOwner(), item.getState());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
    public void updateState(int userId, String groupId, int state) {
        try {
            openDatabase();
            beginTransaction();
            // Arguments go in the order of the set column first and then the where columns: state,
            // then userId, then groupId. Swapping them would write the user id into state.
            update(Sql.Builder().update("group_info").set("state").whereEquals("user_id", "gid").build(),
                    state, userId, groupId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void replaceInfo(int userId, ChatGroup chatGroup) {
        // A null group returns before the database is opened, so nothing is written.
        if (chatGroup == null) {
            return;
        }
        try {
            openDatabase();
            beginTransaction();
            // insertOrReplace is used instead of a plain insert. state is the one column written
            // by insertItem that is not among these seven.
            insert(Sql.Builder().insertOrReplace("group_info").values("user_id", "gid", "group_icon", "group_name", "group_type", "member_count", "creator").build(),
                    userId, chatGroup.getGid(), chatGroup.getIcon(), chatGroup.getName(), chatGroup.getType(), chatGroup.getMemberCount(), chatGroup.getOwner());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateMemberCount(int userId, String gid, int memberCount) {
        try {
            openDatabase();
            beginTransaction();
            // Same argument order as updateState: the new count, then userId, then gid.
            update(Sql.Builder().update("group_info").set("member_count").whereEquals("user_id", "gid").build(),
                    memberCount, userId, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateGroupIcon(int userId, String gid, String groupIcon) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder().update("group_info").set("group_icon").whereEquals("user_id", "gid").build(),
                    groupIcon, userId, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateGroupName(int userId, String gid, String groupName) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder().update("group_info").set("group_name").whereEquals("user_id", "gid").build(),
                    groupName, userId, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void setOwner(int userId, String gid, int owner) {
        try {
            openDatabase();
            beginTransaction();
            // The owner id is stored in the creator column, which getOwner and getGroup read back.
            update(Sql.Builder().update("group_info").set("creator").whereEquals("user_id", "gid").build(),
                    owner, userId, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void setIcon(int userId, String gid, String icon) {
        try {
            openDatabase();
            beginTransaction();
            // Builds and runs the same statement as updateGroupIcon.
            update(Sql.Builder().update("group_info").set("group_icon").whereEquals("user_id", "gid").build(),
                    icon, userId, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns null when no row matches. Otherwise only the name, icon and gid are filled, and the
     * other fields keep ChatGroup's defaults.
     */
    public ChatGroup getSimple(int userId, String gid) {
        ChatGroup cg = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("group_name", "group_icon").from("group_info").whereEquals("user_id", "gid").build(),
                    String.valueOf(userId), gid);
            // moveToFirst reads the first matching row only. If several rows share the same user
            // and group, the rest are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                cg = new ChatGroup();
                cg.setName(cursor.getString(0));
                cg.setIcon(cursor.getString(1));
                // The gid comes from the argument, because it is not among the selected columns.
                cg.setGid(gid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return cg;
    }

    public String getGroupIcon(int userId, String gid) {
        // Stays null when the row is missing or the query fails.
        String icon = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("group_icon").from("group_info").whereEquals("user_id", "gid").build(),
                    String.valueOf(userId), gid);
            if (cursor != null && cursor.moveToFirst()) {
                icon = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return icon;
    }

    public String getGroupName(int userId, String gid) {
        String name = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("group_name").from("group_info").whereEquals("user_id", "gid").build(),
                    String.valueOf(userId), gid);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return name;
    }

    public int getMemberCount(int userId, String gid) {
        // A missing row and a failed query both leave 0, so a stored count of 0 cannot be told
        // apart from no row.
        int memberCount = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("member_count").from("group_info").whereEquals("user_id", "gid").build(),
                    String.valueOf(userId), gid);
            if (cursor != null && cursor.moveToFirst()) {
                memberCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return memberCount;
    }

    public int getOwner(int userId, String gid) {
        // Defaults to 0 in the same way, so an owner id of 0 is indistinguishable from no stored
        // group.
        int owner = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("creator").from("group_info").whereEquals("user_id", "gid").build(),
                    String.valueOf(userId), gid);
            if (cursor != null && cursor.moveToFirst()) {
                owner = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return owner;
    }

    public int getGroupType(int userId, String gid) {
        // Falls back to 0 for a missing row or an error, like the other int getters.
        int groupType = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("group_type").from("group_info").whereEquals("user_id", "gid").build(),
                    String.valueOf(userId), gid);
            if (cursor != null && cursor.moveToFirst()) {
                groupType = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return groupType;
    }

    public ChatGroup getGroup(int userId, String gid) {
        // A null gid returns null before the database is opened.
        if (gid == null) {
            return null;
        }
        ChatGroup chatGroup = null;
        Cursor cursor = null;
        try {
            openDatabase();
            // selectAll does not fix column positions here, so values are read by column name
            // through getString and getInt instead of by index.
            cursor = query(Sql.Builder().selectAll().from("group_info").whereEquals("user_id", "gid").build(),
                    String.valueOf(userId), gid);
            if (cursor != null && cursor.moveToFirst()) {
                chatGroup = new ChatGroup();
                // The gid is taken from the argument rather than read from the cursor.
                chatGroup.setGid(gid);
                chatGroup.setName(getString(cursor, "group_name"));
                chatGroup.setIcon(getString(cursor, "group_icon"));
                chatGroup.setType(getInt(cursor, "group_type"));
                chatGroup.setMemberCount(getInt(cursor, "member_count"));
                chatGroup.setOwner(getInt(cursor, "creator"));
                // Unlike getSimple, every stored column is copied, including state.
                chatGroup.setState(getInt(cursor, "state"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return chatGroup;
    }

    public void deleteGroup(int userId, String gid) {
        try {
            openDatabase();
            beginTransaction();
            // Removes only the row for this user and group. The same gid stored for another user
            // stays.
            delete(Sql.Builder().delete("group_info").whereEquals("user_id", "gid").build(),
                    userId, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    // Removes the groups of every user except the given one
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();
            // The given userId is the only value bound, to whereNotEquals, so that user's rows are
            // the ones kept.
            delete(Sql.Builder().delete("group_info").whereNotEquals("user_id").build(), userId);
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
            // Removes only this user's rows, the opposite set from clearCache.
            delete(Sql.Builder().delete("group_info").whereEquals("user_id").build(), userId);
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
            // No where clause and no arguments, so every row for every user is deleted.
            delete(Sql.Builder().delete("group_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
