package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Games offered in the lobby.
 */
public class GameTable implements DBTable {

    public static final String TABLE_NAME = "games_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "game_id INTEGER PRIMARY KEY, " +
                "name VARCHAR(100), " +
                "icon TEXT, " +
                "state INTEGER, " +
                "game_type INTEGER, " +
                "details TEXT, " +
                "params TEXT, " +
                "extend TEXT" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
