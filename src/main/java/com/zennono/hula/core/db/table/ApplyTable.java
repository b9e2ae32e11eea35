package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Friend applications received by each user.
 */
public class ApplyTable implements DBTable {

    public static final String TABLE_NAME = "apply_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "f_uid INTEGER, " +
                "content TEXT, " +
                "state INTEGER DEFAULT 0, " +
                "read INTEGER DEFAULT 0, " +
                "time REAL, " +
                "PRIMARY KEY (user_id,f_uid)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
