/*
 * Stores and reads group-member rows in the member_info table, keyed by user_id, group_id and
 * member_id, on a SQLCipher database reached through DBManager. Each method opens the database,
 * builds its SQL with the Sql builder, runs it, and closes the cursor and database in a finally
 * block, so no cursor or connection is left open by a call. Reads turn cursor rows into ChatMember
 * objects or plain ids. Writes run between beginTransaction and endTransaction, and the batch
 * writes reuse one compiled statement, rebinding every index for each row. Exceptions are caught
 * and printed rather than thrown, so on failure callers get empty, null, zero or partial results.
 * One shared instance is handed out by getInstance.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.ChatMember;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Group member database Manager
 * 群成员管理
 */
public class IMMemberDBManager extends DBManager {

    /**
     * Private so the only instance is the one Holder builds; obtain it through getInstance.
     */
    private IMMemberDBManager() {

    }

    /**
     * Holder is first touched here, so the instance is created on the first call. Class
     * initialization runs once even when several threads call this at the same time.
     */
    public static IMMemberDBManager getInstance() {
        return IMMemberDBManager.Holder.INSTANCE;
    }

    private static class Holder {
        private static final IMMemberDBManager INSTANCE = new IMMemberDBManager();
    }

    /**
     * Returns up to limit members of one group for one user, ordered by member_id ascending. An
     * empty list can mean no rows, a null cursor or a failure.
     */
    public List<ChatMember> getList(int user, String groupId, int limit) {
        List<ChatMember> member = new ArrayList<ChatMember>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The query values follow the builder's order: user and groupId for the two
            // whereEquals columns, then limit for limit(). Adding or reordering a builder step
            // means reordering the arguments passed to query.
            String sql = Sql.Builder().select("member_id", "alias")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .orderByAsc("member_id")
                    .limit().build();
            cursor = this.query(sql, String.valueOf(user), groupId, String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMember m = new ChatMember();
                    // Column indexes follow the select order, 0 for member_id and 1 for alias, so
                    // changing the select list means changing these indexes.
                    m.setMid(cursor.getInt(0));
                    m.setAlias(cursor.getString(1));
                    member.add(m);
                }
            }
        } catch (Exception e) {
            // The error is printed, not rethrown, so a failure partway through the loop still
            // returns the members read before it.
            e.printStackTrace();
        } finally {
            // Runs whether or not the query succeeded, and is reached with a null cursor when
            // query threw before assigning it.
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return member;
    }

    /**
     * Reads the same rows as the limited getList, with no cap on how many are returned.
     */
    public List<ChatMember> getList(int user, String groupId) {
        List<ChatMember> member = new ArrayList<ChatMember>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("member_id", "alias")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .orderByAsc("member_id")
                    .build();
            cursor = this.query(sql, String.valueOf(user), groupId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMember m = new ChatMember();
                    m.setMid(cursor.getInt(0));
                    m.setAlias(cursor.getString(1));
                    member.add(m);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return member;
    }

    /**
     * Lists a group's members but leaves out the row whose member_id equals user, ordered by
     * member_id.
     */
    public List<ChatMember> getMemberList(int user, String groupId) {
        List<ChatMember> member = new ArrayList<ChatMember>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("member_id", "alias")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .andNotEquals("member_id")
                    .orderByAsc("member_id")
                    .build();
            // user is passed twice: first for the user_id match, then as the member_id that
            // andNotEquals excludes. For example, user 5 in a group holding members 3, 5 and 8
            // gets back 3 and 8.
            cursor = this.query(sql, String.valueOf(user), groupId, String.valueOf(user));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMember m = new ChatMember();
                    m.setMid(cursor.getInt(0));
                    m.setAlias(cursor.getString(1));
                    member.add(m);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return member;
    }

    /**
     * Returns only the member ids of the group, in whatever order the database yields, since no
     * ordering is requested.
     */
    public ArrayList<Integer> getArrayList(int user, String groupId) {
        ArrayList<Integer> member = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("member_id")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .build();
            cursor = this.query(sql, String.valueOf(user), groupId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    member.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return member;
    }

    /**
     * Counts rows by fetching every member_id and reading cursor.getCount. count gets the same
     * figure from a count(0) query instead of materializing the rows.
     */
    @Deprecated
    public int getCount(int user, String groupId) {
        int num = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("member_id")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .build();
            cursor = this.query(sql, String.valueOf(user), groupId);
            if (cursor != null) {
                num = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return num;
    }

    /**
     * Looks up one member's alias. Returns null when no row matches, when the stored alias is
     * null, or on failure.
     */
    public String getAlias(int user, String groupId, int memberId) {
        String alias = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("alias")
                    .from("member_info")
                    .whereEquals("user_id", "group_id", "member_id")
                    .build();
            cursor = this.query(sql, String.valueOf(user), groupId, String.valueOf(memberId));
            if (cursor != null) {
                // Only the first row is read; with all three key columns fixed, further rows are
                // not consulted.
                if (cursor.moveToFirst()) {
                    alias = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return alias;
    }

    /**
     * Writes one member with insertOrReplace, so a row that conflicts with an existing one is
     * replaced, carrying the new alias.
     */
    public void insertOrUpdate(int user, String groupId, int memberId, String alias) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrReplace("member_info")
                    .values("user_id", "group_id", "member_id", "alias")
                    .build();
            this.insert(sql, user, groupId, memberId, alias);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * Writes a batch of members for one group in a single transaction through one compiled
     * statement. A null members list throws inside the try and is only printed.
     */
    public void insertMemberList(int user, String groupId, List<ChatMember> members) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrReplace("member_info")
                    .values("user_id", "group_id", "member_id", "alias")
                    .build();
            // When getStatement returns null, nothing is written and setSuccessful is not called.
            SQLiteStatement statement = this.getStatement(sql);
            if (statement != null) {
                try {
                    for (ChatMember member : members) {
                        // All four indexes are rebound on each pass because the statement is
                        // reused. The user and group values stay the same, while the member values
                        // change.
                        statement.bindLong(1, user);
                        this.bindString(statement, 2, groupId);
                        statement.bindLong(3, member.getMid());
                        this.bindString(statement, 4, member.getAlias());
                        statement.executeInsert();
                    }
                    // Reached only if every insert succeeded. An exception in the loop skips this
                    // call, closes the statement and lands in the catch.
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * Adds member ids with insertOrIgnore and no alias, so ids already stored for this user and
     * group keep their rows. A null list throws and is printed.
     */
    public void insertList(int user, String groupId, List<Integer> memberIds) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrIgnore("member_info")
                    .values("user_id", "group_id", "member_id")
                    .build();
            SQLiteStatement statement = this.getStatement(sql);
            if (statement != null) {
                try {
                    for (int mid : memberIds) {
                        statement.bindLong(1, user);
                        this.bindString(statement, 2, groupId);
                        statement.bindLong(3, mid);
                        statement.executeInsert();
                    }
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }

    public void insertArray(int user, String groupId, int[] memberIds) {
        // A null array returns before the database is opened. An empty array still opens it and
        // runs a transaction with no inserts.
        if (memberIds == null)
            return;
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrIgnore("member_info")
                    .values("user_id", "group_id", "member_id")
                    .build();
            SQLiteStatement statement = this.getStatement(sql);
            if (statement != null) {
                try {
                    for (int mid : memberIds) {
                        statement.bindLong(1, user);
                        this.bindString(statement, 2, groupId);
                        statement.bindLong(3, mid);
                        statement.executeInsert();
                    }
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * Adds a single member id with insertOrIgnore and no alias, leaving any conflicting row
     * untouched.
     */
    public void insertItem(int user, String groupId, int memberId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrIgnore("member_info")
                    .values("user_id", "group_id", "member_id")
                    .build();
            insert(sql, user, groupId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * Removes one member row matched on user, group and member id.
     */
    public void delete(int user, String groupId, int memberId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("member_info")
                    .whereEquals("user_id", "group_id", "member_id")
                    .build();
            this.delete(sql, user, groupId, memberId);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * Deletes each listed member in one transaction with a reused statement. A null Integer in the
     * list fails unboxing at bindLong, and the error is printed.
     */
    public void deleteList(int user, String groupId, List<Integer> memberIds) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("member_info")
                    .whereEquals("user_id", "group_id", "member_id")
                    .build();
            SQLiteStatement statement = this.getStatement(sql);
            if (statement != null) {
                try {
                    for (Integer id : memberIds) {
                        statement.bindLong(1, user);
                        this.bindString(statement, 2, groupId);
                        statement.bindLong(3, id);
                        statement.executeUpdateDelete();
                    }
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * 批量删除
     *
     * @param owner      用户ID
     * @param groupId    群id
     * @param memberIds  删除成员id列表
     * @return           true 删除列表中包含该用户 false 不包含
     */
    public boolean deleteArray(int owner, String groupId, int[][] memberIds) {
        // Set when owner appears among the ids, which tells the caller that the owning user's own
        // member row was in the deleted set.
        boolean quit = false;
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("member_info")
                    .whereEquals("user_id", "group_id", "member_id")
                    .build();
            SQLiteStatement statement = this.getStatement(sql);
            if (statement != null) {
                try {
                    // The nested arrays are flattened, and each id in each inner array is deleted
                    // in turn. For example, owner 7 with {{3, 7}, {9}} runs three deletes, for 3,
                    // 7 and 9, and returns true.
                    for (int[] array : memberIds) {
                        for (int id : array) {
                            if (id == owner) {
                                quit = true;
                            }
                            // owner is used both as the user_id filter and as the value compared
                            // against each member id.
                            statement.bindLong(1, owner);
                            this.bindString(statement, 2, groupId);
                            statement.bindLong(3, id);
                            statement.executeUpdateDelete();
                        }
                    }
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
        // quit keeps whatever value it had reached even if a later delete throws, so true can come
        // back from a batch that stopped early.
        return quit;
    }


    /**
     * Counts a group's members with a count(0) query and reads the single result. Returns 0 when
     * there is no row or the query fails.
     */
    public int count(int user, String groupId) {
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().count(0)
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .build();
            cursor = this.query(sql, String.valueOf(user), groupId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return count;
    }

    /**
     * Deletes every member row of one group for one user.
     */
    public void clear(int user, String groupId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("member_info")
                    .whereEquals("user_id", "group_id")
                    .build();
            this.delete(sql, user, groupId);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }


    /**
     * Deletes the rows whose user_id differs from user, via whereNotEquals, which keeps only this
     * user's member rows.
     */
    @Override
    public void clearCache(int user) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("member_info")
                    .whereNotEquals("user_id")
                    .build();
            this.delete(sql, user);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * Deletes every member row of the given user across all groups.
     */
    @Override
    public void clearAll(int user) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("member_info")
                    .whereEquals("user_id")
                    .build();
            this.delete(sql, user);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }


    /**
     * Empties member_info for all users. The builder gets no where clause, so delete runs with no
     * arguments.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("member_info")
                    .build();
            this.delete(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }


}
