package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * User album images.
 */
public class AlbumTable implements DBTable {

    public static final String TABLE_NAME = "album_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "image VARCHAR(255) NOT NULL, " +
                "time INTEGER, " +
                "PRIMARY KEY (user_id,image)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
