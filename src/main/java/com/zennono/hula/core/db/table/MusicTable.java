package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Music files the user picked for voice rooms.
 */
public class MusicTable implements DBTable {

    public static final String TABLE_NAME = "live_music_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "music_path VARCHAR(255) PRIMARY KEY, " +
                "music_name VARCHAR(100), " +
                "music_dir TEXT, " +
                "music_letter VARCHAR(10), " +
                "is_added INTEGER DEFAULT 0" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
