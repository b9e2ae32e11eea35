package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Topics (subjects) of the plaza.
 */
public class SubjectTable implements DBTable {

    public static final String TABLE_NAME = "subject_info2";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "tid VARCHAR(50) PRIMARY KEY, " +
                "title TEXT, " +
                "description TEXT, " +
                "icon TEXT, " +
                "image TEXT, " +
                "content TEXT, " +
                "posts INTEGER, " +
                "state INTEGER, " +
                "time INTEGER, " +
                "sort_key INTEGER, " +
                "extend TEXT" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
