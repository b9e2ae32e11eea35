package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Banners of the lobby and discover pages.
 */
public class BannerTable implements DBTable {

    public static final String TABLE_NAME = "banner_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "aid INTEGER PRIMARY KEY, " +
                "icon TEXT, " +
                "name VARCHAR(100), " +
                "details TEXT, " +
                "sort INTEGER, " +
                "state INTEGER, " +
                "extend TEXT" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
