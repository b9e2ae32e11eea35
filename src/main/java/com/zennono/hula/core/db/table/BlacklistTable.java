package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Blocked users of each user.
 */
public class BlacklistTable implements DBTable {

    public static final String TABLE_NAME = "blacklist_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "user_key INTEGER, " +
                "PRIMARY KEY (user_id,user_key)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
