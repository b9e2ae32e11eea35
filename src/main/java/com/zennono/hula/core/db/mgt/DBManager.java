/*
 * Base class for the table managers: it holds one database handle and one transaction flag per
 * manager instance and wraps the SQLCipher calls that subclasses use. Subclasses call
 * openDatabase, then beginTransaction for writes, and then run insert, update, delete, a compiled
 * statement or a query. A finally block then calls endTransaction and closeDatabase. insert,
 * update and delete mark the transaction successful right after their statement, so a single write
 * commits when endTransaction is reached. Each database call is skipped, or returns null, while
 * mDatabase is null.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.DBHelper;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * 数据和管理
 */
public class DBManager {
    private final DBHelper mDBHelper;
    /**
     * Set by openDatabase and kept afterwards; every helper of this instance reads it.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Whether the current transaction is already marked successful.
     */
    private boolean mMarkedSuccessful;

    DBManager() {
        mDBHelper = DBHelper.getInstance();
    }

    synchronized void openDatabase() {
        // Replaces mDatabase with the helper's writable handle on every call.
        mDatabase = mDBHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
    }

    synchronized void closeDatabase() {
    }

    /**
     * 开始事务
     */
    public void beginTransaction() {
        // Errors are printed and rethrown, so a failed begin stops the caller's statements.
        try {
            if (mDatabase != null) {
                mDatabase.beginTransaction();
                // Cleared for the new transaction so that its first successful write can mark it.
                mMarkedSuccessful = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 结束事务
     */
    public void endTransaction() {
        try {
            if (mDatabase != null) {
                // Reset before ending, so the next transaction starts unmarked even if
                // endTransaction throws. Errors here are printed and not rethrown, letting the
                // caller's finally block go on to closeDatabase.
                mMarkedSuccessful = false;
                mDatabase.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    SQLiteStatement getStatement(String sql) {
        if (mDatabase != null) {
            return mDatabase.compileStatement(sql);
        }
        return null;
    }

    /**
     * 批量插入等| 绑定&执行 成功
     */
    void setSuccessful() {
        if (mDatabase != null) {
            markSuccessfulOnce();
        }
    }

    private void markSuccessfulOnce() {
        // setTransactionSuccessful may be called only once per transaction, so the flag turns a
        // second write in the same transaction into a no-op instead of an IllegalStateException.
        if (!mMarkedSuccessful) {
            mDatabase.setTransactionSuccessful();
            mMarkedSuccessful = true;
        }
    }

    /**
     * 插入
     */
    void insert(String sql, Object... args) {
        if (mDatabase != null) {
            // If execSQL throws, the mark below is skipped and endTransaction rolls the
            // transaction back.
            mDatabase.execSQL(sql, args);
            markSuccessfulOnce();
        }
    }

    /**
     * 删除
     */
    void delete(String sql, Object... args) {
        if (mDatabase != null) {
            mDatabase.execSQL(sql, args);
            markSuccessfulOnce();
        }
    }

    /**
     * 更新
     */
    void update(String sql, Object... args) {
        if (mDatabase != null) {
            mDatabase.execSQL(sql, args);
            markSuccessfulOnce();
        }
    }

    /**
     * 查询
     */
    Cursor query(String sql) {
        if (mDatabase != null) {
            return mDatabase.rawQuery(sql, null);
        }
        return null;
    }

    /**
     * 查询
     */
    Cursor query(String sql, String... args) {
        if (mDatabase != null) {
            return mDatabase.rawQuery(sql, args);
        }
        return null;
    }

    void bindString(SQLiteStatement statement, int index, String content) {
        // A null value is bound as the empty string, so these columns never receive NULL from
        // batch statements.
        statement.bindString(index, content == null ? "" : content);
    }

    void bindBoolean(SQLiteStatement statement, int index, boolean content) {
        statement.bindLong(index, content ? 1 : 0);
    }

    String getString(Cursor cursor, String column) {
        // Finds the column position by name on each call, then reads the value at that position.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    double getDouble(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndex(column));
    }

    void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 清理数据库缓存(不包括自己)
     */
    public void clearCache(int selfId) {

    }

    /**
     * 清理数据库表
     */
    public void clearAll(int selfId) {

    }

    /**
     * 清理整个数据库
     */
    public void clearAll() {

    }
}
