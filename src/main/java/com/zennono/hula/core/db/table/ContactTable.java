package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Phone contacts of each user and their match to registered users.
 */
public class ContactTable implements DBTable {

    public static final String TABLE_NAME = "contacts_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "f_uid INTEGER DEFAULT 0, " +
                "name VARCHAR(100), " +
                "phone VARCHAR(50), " +
                "is_sync INTEGER DEFAULT 0, " +
                "is_friend INTEGER DEFAULT 0, " +
                "is_register INTEGER DEFAULT 0, " +
                "extend TEXT, " +
                "time INTEGER, " +
                "PRIMARY KEY (user_id,phone)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
