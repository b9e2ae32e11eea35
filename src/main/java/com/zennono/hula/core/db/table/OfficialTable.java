package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Official accounts known to each user.
 */
public class OfficialTable implements DBTable {

    public static final String TABLE_NAME = "official_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "oid VARCHAR(50) NOT NULL, " +
                "name VARCHAR(100), " +
                "icon TEXT, " +
                "title TEXT, " +
                "content TEXT, " +
                "params TEXT, " +
                "state INTEGER DEFAULT 0, " +
                "extend TEXT, " +
                "PRIMARY KEY (user_id,oid)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
