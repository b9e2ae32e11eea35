package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Members of each group chat with their alias.
 */
public class MemberTable implements DBTable {

    public static final String TABLE_NAME = "member_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "group_id VARCHAR(50) NOT NULL, " +
                "member_id INTEGER, " +
                "alias VARCHAR(100), " +
                "PRIMARY KEY (user_id,group_id,member_id)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
