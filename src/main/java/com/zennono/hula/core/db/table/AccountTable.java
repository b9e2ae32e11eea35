package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Accounts that have logged in on this device, one row per user.
 */
public class AccountTable implements DBTable {

    public static final String TABLE_NAME = "accounts_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER PRIMARY KEY, " +
                "session_id VARCHAR(100), " +
                "union_id INTEGER, " +
                "account VARCHAR(100), " +
                "login_code VARCHAR(20), " +
                "login_key VARCHAR(100), " +
                "login_type INTEGER, " +
                "login_state INTEGER DEFAULT 0, " +
                "update_time INTEGER, " +
                "add_time INTEGER" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
