package com.zennono.hula.core.db.table;

import com.zennono.hula.core.db.DBVersion;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Friends of each user with the remark name.
 */
public class FriendTable implements DBTable {

    public static final String TABLE_NAME = "friend_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                "f_uid INTEGER, " +
                "f_remark VARCHAR(100), " +
                "PRIMARY KEY (user_id,f_uid)" +
                ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // f_remark came with USER_REMARK; older files get the column before the usual create.
        if (oldVersion < DBVersion.USER_REMARK) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN f_remark VARCHAR(100)");
        }
        onCreateTable(db);
    }
}
