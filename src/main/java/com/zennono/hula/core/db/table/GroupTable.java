/*
 * Defines the per-user group table schema: it creates the table on first setup and, when upgrading
 * from schema version 11 or earlier, adds the group type column.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupTable implements DBTable {

    public static final String TABLE_NAME = "group_info";
    public static final String GID = "gid";
    public static final String GROUP_ICON = "group_icon";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_TYPE = "group_type";
    public static final String CREATOR = "creator";
    public static final String MEMBER_COUNT = "member_count";
    public static final String STATE = "state";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The composite primary key (user_id, gid) lets one group id appear once per user, and
        // state is 0 when an insert omits it.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "user_id INTEGER, " +
                GID + " VARCHAR(50) NOT NULL, " +
                GROUP_ICON + " VARCHAR(100), " +
                GROUP_NAME + " VARCHAR(100), " +
                GROUP_TYPE + " INTEGER, " +
                CREATOR + " INTEGER, " +
                MEMBER_COUNT + " INTEGER, " +
                STATE + " INTEGER DEFAULT 0, " +
                "PRIMARY KEY (user_id,gid)" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 11 and below lack group_type, so it is appended as the last column with default
        // 0, and existing rows read 0 for it.
        if (oldVersion <= 11) {
            // 旧版本升级上来，需要将群组类型字段新增到数据库（SQLite不支持AFTER子句）
            String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + GROUP_TYPE + " INTEGER DEFAULT 0";
            db.execSQL(sql);
        }
    }
}
