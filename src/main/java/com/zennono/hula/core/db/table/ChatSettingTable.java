package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Settings of each chat; a row starts with every flag off.
 */
public class ChatSettingTable implements DBTable {

    public static final String TABLE_NAME = "chat_setting_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "chat_id VARCHAR(50) NOT NULL, " +
                "alias VARCHAR(100) DEFAULT '', " +
                "background TEXT, " +
                "dnd INTEGER DEFAULT 0, " +
                "keep INTEGER DEFAULT 0, " +
                "notice TEXT DEFAULT '', " +
                "show_member_name INTEGER DEFAULT 0, " +
                "PRIMARY KEY (user_id,chat_id)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
