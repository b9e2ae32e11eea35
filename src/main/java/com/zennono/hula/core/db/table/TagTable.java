package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Voice room tags.
 */
public class TagTable implements DBTable {

    public static final String TABLE_NAME = "tag_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "tid INTEGER PRIMARY KEY, " +
                "t_name VARCHAR(100), " +
                "t_icon TEXT, " +
                "t_sort INTEGER, " +
                "t_state INTEGER, " +
                "t_params TEXT" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
