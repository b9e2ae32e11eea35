/*
 * Caches themes in the theme_info table: insertList writes a batch of LiveTheme rows through one
 * compiled statement inside a transaction, getList returns the themes whose t_state is 1 sorted by
 * t_sort, and getItem looks one up by tid. Every method opens the database and closes it, and any
 * cursor, in a finally block, printing exceptions instead of throwing, so readers fall back to an
 * empty list or null. The column order used for inserting, selecting and reading cursor positions
 * is the same eleven-column list in every method.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.LiveTheme;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class ThemeDBManager extends DBManager {

    /**
     * The JVM initializes Holder on the first getInstance call, so INSTANCE is created once,
     * lazily.
     */
    private static class Holder {
        private static final ThemeDBManager INSTANCE = new ThemeDBManager();
    }

    ThemeDBManager() {
    }

    public synchronized static ThemeDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /***************************** Insert Or Update *******************************/

    /**
     * 添加主题列表
     *
     * @param themeList
     */
    public void insertList(List<LiveTheme> themeList) {
        try {
            openDatabase();
            beginTransaction();

            // Eleven columns map to bind indices 1 to 11 in values() order; t_sort is 9 and
            // t_params is 10, so the binds below and the cursor indexes in the readers must change
            // together with this list.
            SQLiteStatement statement = getStatement(Sql.Builder()
                    .insertOrReplace("theme_info")
                    .values("tid", "t_type", "t_name", "t_icon", "t_price", "t_title", "t_desc", "t_extend",
                            "t_sort", "t_params", "t_state")
                    .build());
            if (statement != null) {
                try {
                    // Every index is rebound for each theme, so the reused statement keeps nothing
                    // from the previous item; an empty list inserts nothing and still reaches
                    // setSuccessful.
                    for (LiveTheme item : themeList) {
                        statement.bindLong(1, item.getTid());
                        statement.bindLong(2, item.getType());
                        bindString(statement, 3, item.getName());
                        bindString(statement, 4, item.getIcon());
                        bindString(statement, 5, item.getPrice());
                        bindString(statement, 6, item.getTitle());
                        bindString(statement, 7, item.getDesc());
                        bindString(statement, 8, item.getExtend());
                        statement.bindLong(9, item.getSort());
                        bindString(statement, 10, item.getParams());
                        statement.bindLong(11, item.getState());

                        statement.executeInsert();
                    }
                    // Only reached when all inserts succeeded; any exception jumps past it to the
                    // outer catch and then to endTransaction.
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

    /***************************** Read *******************************/

    /**
     * 读取有效主题列表
     *
     * @return 主题集合
     */
    public List<LiveTheme> getList() {
        List<LiveTheme> themes = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            // Only themes with t_state 1 are returned, sorted by ascending t_sort; for example
            // stored sorts 4, 1, 9 come back in the order 1, 4, 9.
            cursor = query(Sql.Builder()
                    .select("tid", "t_type", "t_name", "t_icon", "t_price", "t_title", "t_desc", "t_extend",
                            "t_sort", "t_params", "t_state")
                    .from("theme_info")
                    .whereEquals("t_state")
                    .orderByAsc("t_sort")
                    .build(), "1");
            if (cursor != null) {
                // Column indexes 0 to 10 follow the select list, so sort is read at 8 and params
                // at 9, matching the insert order.
                while (cursor.moveToNext()) {
                    LiveTheme item = new LiveTheme();
                    item.setTid(cursor.getInt(0));
                    item.setType(cursor.getInt(1));
                    item.setName(cursor.getString(2));
                    item.setIcon(cursor.getString(3));
                    item.setPrice(cursor.getString(4));
                    item.setTitle(cursor.getString(5));
                    item.setDesc(cursor.getString(6));
                    item.setExtend(cursor.getString(7));
                    item.setSort(cursor.getInt(8));
                    item.setParams(cursor.getString(9));
                    item.setState(cursor.getInt(10));

                    themes.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return themes;
    }

    /**
     * 根据主题ID读取主题
     *
     * @return 主题，不存在时为null
     */
    public LiveTheme getItem(int tid) {
        // Stays null when no row matches or when the query throws.
        LiveTheme theme = null;
        Cursor cursor = null;
        try {
            openDatabase();

            // Filters on tid with no state check, so an inactive theme is still returned; if
            // several rows share a tid, the one with the lowest t_sort comes first and is the one
            // read.
            cursor = query(Sql.Builder()
                    .select("tid", "t_type", "t_name", "t_icon", "t_price", "t_title", "t_desc", "t_extend",
                            "t_sort", "t_params", "t_state")
                    .from("theme_info")
                    .whereEquals("tid")
                    .orderByAsc("t_sort")
                    .build(), String.valueOf(tid));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    theme = new LiveTheme();
                    theme.setTid(cursor.getInt(0));
                    theme.setType(cursor.getInt(1));
                    theme.setName(cursor.getString(2));
                    theme.setIcon(cursor.getString(3));
                    theme.setPrice(cursor.getString(4));
                    theme.setTitle(cursor.getString(5));
                    theme.setDesc(cursor.getString(6));
                    theme.setExtend(cursor.getString(7));
                    theme.setSort(cursor.getInt(8));
                    theme.setParams(cursor.getString(9));
                    theme.setState(cursor.getInt(10));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return theme;
    }

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();

            delete(Sql.Builder()
                    .delete("theme_info")
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }

    }

}
