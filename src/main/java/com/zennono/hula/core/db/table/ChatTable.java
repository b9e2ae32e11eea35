package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Chat list of each user, one row per chat.
 */
public class ChatTable implements DBTable {

    public static final String TABLE_NAME = "chat_info2";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "cid VARCHAR(50) NOT NULL, " +
                "chat_type INTEGER, " +
                "mid VARCHAR(50), " +
                "new_count INTEGER DEFAULT 0, " +
                "sort_key INTEGER, " +
                "top INTEGER DEFAULT 0, " +
                "state INTEGER DEFAULT 0, " +
                "PRIMARY KEY (user_id,cid)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
