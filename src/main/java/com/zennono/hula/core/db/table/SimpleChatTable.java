package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Chats shown from a title, icon and content only, such as system notices.
 */
public class SimpleChatTable implements DBTable {

    public static final String TABLE_NAME = "simple_chat_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "cid VARCHAR(50) NOT NULL, " +
                "type INTEGER, " +
                "title TEXT, " +
                "icon TEXT, " +
                "content TEXT, " +
                "extend TEXT, " +
                "PRIMARY KEY (user_id,cid)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
