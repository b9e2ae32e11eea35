package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Permissions granted by level or VIP.
 */
public class PermissionTable implements DBTable {

    public static final String TABLE_NAME = "permission_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "pid INTEGER PRIMARY KEY, " +
                "p_type INTEGER, " +
                "p_subclass INTEGER, " +
                "p_name VARCHAR(100), " +
                "p_icon TEXT, " +
                "p_desc TEXT, " +
                "p_state INTEGER, " +
                "p_params TEXT" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
