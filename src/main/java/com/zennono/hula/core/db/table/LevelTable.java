package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * User levels and the experience each needs.
 */
public class LevelTable implements DBTable {

    public static final String TABLE_NAME = "level_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "lid INTEGER PRIMARY KEY, " +
                "l_exp INTEGER, " +
                "l_next INTEGER, " +
                "l_total INTEGER, " +
                "l_params TEXT" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
