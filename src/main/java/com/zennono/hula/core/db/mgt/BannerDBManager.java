/*
 * Caches banner records in the banner_info table, keyed by aid and shared across all users,
 * through a single instance reached with getInstance. Readers open the database, query and map the
 * cursor columns onto Banner objects, then close the cursor and the database. insertList writes a
 * whole batch inside one transaction using a single compiled statement. Errors are printed and
 * swallowed, so callers see null, an empty list or no change.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Banner;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class BannerDBManager extends DBManager {

    private static class Holder {
        private static final BannerDBManager INSTANCE = new BannerDBManager();
    }

    private BannerDBManager() {
        super();
    }

    public static BannerDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Looks up one banner by aid and returns null if there is no row or the query fails.
     */
    public Banner getItem(int aid) {
        Banner banner = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("icon", "name", "details", "sort", "state", "extend")
                    .from("banner_info")
                    .whereEquals("aid")
                    .build();
            cursor = query(sql, String.valueOf(aid));
            // Only the first matching row is used; aid is not selected, so it is copied from the
            // argument.
            if (cursor != null && cursor.moveToFirst()) {
                banner = new Banner();
                banner.setIcon(cursor.getString(0));
                banner.setName(cursor.getString(1));
                banner.setDetails(cursor.getString(2));
                banner.setSort(cursor.getInt(3));
                banner.setState(cursor.getInt(4));
                banner.setExtend(cursor.getString(5));
                banner.setAdId(aid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return banner;
    }

    /**
     * Returns every cached banner unfiltered, in whatever order the database yields.
     */
    public List<Banner> getList() {
        List<Banner> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("aid", "icon", "name", "details", "sort", "state", "extend")
                    .from("banner_info")
                    .build();
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Banner banner = new Banner();
                    banner.setAdId(cursor.getInt(0));
                    banner.setIcon(cursor.getString(1));
                    banner.setName(cursor.getString(2));
                    banner.setDetails(cursor.getString(3));
                    banner.setSort(cursor.getInt(4));
                    banner.setState(cursor.getInt(5));
                    banner.setExtend(cursor.getString(6));
                    list.add(banner);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Inserts or replaces each banner in the list, keyed by whatever conflicts on banner_info.
     */
    public void insertList(List<Banner> list) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .insertOrReplace("banner_info")
                    .values("aid", "icon", "name", "details", "sort", "state", "extend")
                    .build();
            // The statement is compiled once and rebound for each item; if getStatement returns
            // null, nothing is written.
            SQLiteStatement statement = getStatement(sql);
            if (statement != null) {
                try {
                    for (Banner item : list) {
                        // Bind indexes start at 1 and follow the column order given to values():
                        // aid is 1 and extend is 7.
                        statement.bindLong(1, item.getAdId());
                        bindString(statement, 2, item.getIcon());
                        bindString(statement, 3, item.getName());
                        bindString(statement, 4, item.getDetails());
                        statement.bindLong(5, item.getSort());
                        statement.bindLong(6, item.getState());
                        bindString(statement, 7, item.getExtend());
                        statement.executeInsert();
                    }
                    // Reached only after every item has executed; an exception inside the loop
                    // skips it and goes to statement.close and then endTransaction.
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * No query here ties banner_info to a user, so the per-user clearing methods have nothing to
     * select on.
     */
    @Override
    public void clearCache(int userId) {
        // Do nothing.
    }

    @Override
    public void clearAll(int userId) {
        // Do nothing.
    }

    /**
     * Empties banner_info completely.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("banner_info")
                    .build();
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
