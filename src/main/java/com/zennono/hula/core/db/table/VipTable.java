package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * VIP levels.
 */
public class VipTable implements DBTable {

    public static final String TABLE_NAME = "vip_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "vid INTEGER PRIMARY KEY, " +
                "v_level INTEGER, " +
                "v_name VARCHAR(100), " +
                "v_icon TEXT, " +
                "v_desc TEXT, " +
                "v_price TEXT, " +
                "v_duration INTEGER, " +
                "v_permission TEXT, " +
                "v_state INTEGER, " +
                "v_params TEXT" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that the old version lacked is created; an existing one is kept as it is.
        onCreateTable(db);
    }
}
