package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Voice room themes.
 */
public class ThemeTable implements DBTable {

    public static final String TABLE_NAME = "theme_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "tid INTEGER PRIMARY KEY, " +
                "t_type INTEGER, " +
                "t_name VARCHAR(100), " +
                "t_title TEXT, " +
                "t_icon TEXT, " +
                "t_desc TEXT, " +
                "t_price TEXT, " +
                "t_sort INTEGER, " +
                "t_state INTEGER, " +
                "t_params TEXT, " +
                "t_extend TEXT" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
