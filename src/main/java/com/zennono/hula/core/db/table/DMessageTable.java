package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Comment and like messages about dynamics.
 */
public class DMessageTable implements DBTable {

    public static final String TABLE_NAME = "d_message_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "mid VARCHAR(50) NOT NULL, " +
                "did VARCHAR(50), " +
                "from_user INTEGER, " +
                "type INTEGER, " +
                "content TEXT, " +
                "extend TEXT, " +
                "time INTEGER, " +
                "read INTEGER DEFAULT 0, " +
                "PRIMARY KEY (user_id,mid)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
