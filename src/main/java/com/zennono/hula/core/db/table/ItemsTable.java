package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Item catalogue from the server config.
 */
public class ItemsTable implements DBTable {

    public static final String TABLE_NAME = "items_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "iid INTEGER PRIMARY KEY, " +
                "type INTEGER, " +
                "subclass INTEGER, " +
                "name VARCHAR(100), " +
                "icon TEXT, " +
                "description TEXT, " +
                "price TEXT, " +
                "promotion TEXT, " +
                "condition TEXT, " +
                "count TEXT, " +
                "sort INTEGER DEFAULT 0, " +
                "extend TEXT" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
