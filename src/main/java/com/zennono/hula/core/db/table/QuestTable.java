package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Quest catalogue from the language config.
 */
public class QuestTable implements DBTable {

    public static final String TABLE_NAME = "quest_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "qid INTEGER PRIMARY KEY, " +
                "type INTEGER, " +
                "subclass INTEGER, " +
                "name VARCHAR(100), " +
                "icon TEXT, " +
                "des TEXT, " +
                "reward TEXT, " +
                "game_id INTEGER, " +
                "sort_index INTEGER, " +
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
