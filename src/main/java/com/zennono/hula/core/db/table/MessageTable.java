package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * IM messages of each user.
 */
public class MessageTable implements DBTable {

    public static final String TABLE_NAME = "message_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "mo_id VARCHAR(50) NOT NULL, " +
                "user_id INTEGER, " +
                "chat_id VARCHAR(50), " +
                "from_type INTEGER, " +
                "from_user INTEGER, " +
                "to_type INTEGER, " +
                "to_user VARCHAR(50), " +
                "content_type INTEGER, " +
                "content TEXT, " +
                "url TEXT, " +
                "extend TEXT, " +
                "time INTEGER, " +
                "msg_type INTEGER, " +
                "style TEXT, " +
                "animation TEXT, " +
                "read INTEGER DEFAULT 0, " +
                "state INTEGER DEFAULT 0, " +
                "PRIMARY KEY (user_id,mo_id)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
