package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One table of hula_app.db. DBHelper hands creation and upgrades to each table in turn.
 */
public interface DBTable {

    String getTableName();

    void onCreateTable(SQLiteDatabase db);

    /**
     * Called only when newVersion is above oldVersion; the table decides which of its changes apply.
     */
    void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
}
