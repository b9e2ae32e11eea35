/*
 * Reads and writes the saved login accounts in the accounts_info table. Every query is built with
 * Sql.Builder, and rows are mapped column by column into Account objects. Each public method opens
 * the database, runs one statement, and closes the cursor and database in a finally block. Writes
 * are wrapped in beginTransaction and endTransaction. A row whose login_state is 1 marks the
 * signed-in account. Exceptions are printed and turned into default results: 0, an empty or
 * partial list, null, or false.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Account;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * Singleton held by the nested Holder; the constructor is private, so getInstance is the only way
 * in.
 */
public class AccountDBManager extends DBManager {

    private AccountDBManager() {
    }

    public static synchronized AccountDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * COUNT returns a single row, and its value is read from column 0. When the cursor is empty,
     * moveToFirst is false and the method returns 0, as it also does on any exception.
     */
    public int getAccountCount() {
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .count(0)
                    .from("accounts_info")
                    .build());
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return 0;
    }

    /**
     * Rows come newest first by update_time. If an exception occurs partway, the rows already
     * mapped are still returned.
     */
    public List<Account> getAccountList() {
        List<Account> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .selectAll()
                    .from("accounts_info")
                    .orderByDesc("update_time")
                    .build());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Account info = new Account();
                    info.setUid(getInt(cursor, "user_id"));
                    info.setSid(getString(cursor, "session_id"));
                    info.setUnionId(getInt(cursor, "union_id"));
                    info.setAccount(getString(cursor, "account"));
                    info.setLoginCode(getString(cursor, "login_code"));
                    info.setLoginKey(getString(cursor, "login_key"));
                    info.setLoginType(getInt(cursor, "login_type"));
                    info.setLoginState(getInt(cursor, "login_state"));
                    // The update_time column feeds loginTime, which is also the column that every
                    // query here sorts by.
                    info.setLoginTime(getLong(cursor, "update_time"));
                    info.setAddTime(getLong(cursor, "add_time"));
                    list.add(info);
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

    public Account getAccountInfo() {
        Account info = null;
        Cursor cursor = null;
        try {
            openDatabase();
            // The bound "1" fills the login_state placeholder. If several rows are marked as
            // logged in, the one with the latest update_time is chosen. Returns null when no row
            // matches or on error.
            cursor = query(Sql.Builder()
                    .selectAll()
                    .from("accounts_info")
                    .whereEquals("login_state")
                    .orderByDesc("update_time").build(), "1");
            if (cursor != null && cursor.moveToFirst()) {
                info = new Account();
                info.setUid(getInt(cursor, "user_id"));
                info.setSid(getString(cursor, "session_id"));
                info.setUnionId(getInt(cursor, "union_id"));
                info.setAccount(getString(cursor, "account"));
                info.setLoginCode(getString(cursor, "login_code"));
                info.setLoginKey(getString(cursor, "login_key"));
                info.setLoginType(getInt(cursor, "login_type"));
                info.setLoginState(getInt(cursor, "login_state"));
                info.setLoginTime(getLong(cursor, "update_time"));
                info.setAddTime(getLong(cursor, "add_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return info;
    }

    public void setAccountInfo(int userId, Account info) {
        try {
            openDatabase();
            beginTransaction();
            // The row's user_id comes from the userId parameter, not from info. Values bind in the
            // same order as the column names, so the two lists must stay aligned. A conflict with
            // an existing row's unique key replaces that row instead of failing.
            insert(Sql.Builder()
                    .insertOrReplace("accounts_info").values(
                            "user_id",
                            "session_id",
                            "union_id",
                            "account",
                            "login_code",
                            "login_key",
                            "login_type",
                            "login_state",
                            "update_time",
                            "add_time")
                    .build(), userId,
                    info.getSid(),
                    info.getUnionId(),
                    info.getAccount(),
                    info.getLoginCode(),
                    info.getLoginKey(),
                    info.getLoginType(),
                    info.getLoginState(),
                    info.getLoginTime(),
                    info.getAddTime());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction is in finally, so it runs even when the insert throws.
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Works like getAccountInfo but without the login_state filter: it returns the most recently
     * updated account whether or not it is logged in, or null if the table is empty.
     */
    public Account getLastInfo() {
        Account info = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .selectAll()
                    .from("accounts_info")
                    .orderByDesc("update_time").build());
            if (cursor != null && cursor.moveToFirst()) {
                info = new Account();
                info.setUid(getInt(cursor, "user_id"));
                info.setSid(getString(cursor, "session_id"));
                info.setUnionId(getInt(cursor, "union_id"));
                info.setAccount(getString(cursor, "account"));
                info.setLoginCode(getString(cursor, "login_code"));
                info.setLoginKey(getString(cursor, "login_key"));
                info.setLoginType(getInt(cursor, "login_type"));
                info.setLoginState(getInt(cursor, "login_state"));
                info.setLoginTime(getLong(cursor, "update_time"));
                info.setAddTime(getLong(cursor, "add_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return info;
    }

    public int getFirstId() {
        Cursor cursor = null;
        try {
            openDatabase();
            // Sorting ascending with the bound "1" as the limit picks the account with the oldest
            // update_time. Returns 0 when the table is empty or the query fails.
            cursor = query(Sql.Builder()
                    .select("user_id")
                    .from("accounts_info")
                    .orderByAsc("update_time")
                    .limit().build(), "1");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return 0;
    }

    public boolean existsAccount() {
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .selectAll()
                    .from("accounts_info")
                    .build());
            // Every row is selected only to check whether getCount() is positive. Returns false
            // for an empty table and on error.
            if (cursor != null && cursor.getCount() > 0) {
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

    public void deleteItem(int userId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                    .delete("accounts_info")
                    .whereEquals("user_id")
                    .build(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateTime(int userId, long dateTime) {
        try {
            openDatabase();
            beginTransaction();
            // Arguments bind in placeholder order: dateTime fills SET update_time, and userId
            // fills the WHERE clause. Swapping them would write the id into the time column.
            update(Sql.Builder()
                    .update("accounts_info")
                    .set("update_time")
                    .whereEquals("user_id")
                    .build(), dateTime, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void clearLoginState() {
        try {
            openDatabase();
            beginTransaction();
            // Binds 0 to the SET and 1 to the WHERE, so every row with login_state 1 becomes 0.
            // For example, two logged-in rows both end at 0, and getAccountInfo then returns null.
            update(Sql.Builder()
                    .update("accounts_info")
                    .set("login_state")
                    .whereEquals("login_state")
                    .build(), 0, 1);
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
            // The delete has no WHERE clause, so every saved account is removed.
            delete(Sql.Builder().delete("accounts_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearCache(int cacheType) {

    }

    @Override
    public void clearAll(int userId) {

    }

    private static class Holder {
        private static final AccountDBManager INSTANCE = new AccountDBManager();
    }
}
