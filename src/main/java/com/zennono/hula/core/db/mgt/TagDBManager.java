/*
 * Caches live tags in the tag_info table: insertList writes a batch of LiveTag rows through one
 * reusable compiled statement inside a transaction, and getDefault and getList read back only rows
 * whose t_state is 1, ordered by ascending t_sort. Each method opens and closes the database
 * itself and prints and swallows exceptions, so callers get 0 or an empty list rather than an
 * error. clearAll deletes every row of the table.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.LiveTag;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class TagDBManager extends DBManager {

    /**
     * The JVM initializes Holder on the first getInstance call, so INSTANCE is created once,
     * lazily.
     */
    private static class Holder {
        private static final TagDBManager INSTANCE = new TagDBManager();
    }

    TagDBManager() {
    }

    public synchronized static TagDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /***************************** Insert Or Update *******************************/

    /**
     * 添加tag列表
     *
     * @param tagList
     */
    public void insertList(List<LiveTag> tagList) {
        try {
            openDatabase();
            beginTransaction();

            // Bind indices are 1-based and follow the column order given to values(), so adding or
            // reordering a column means renumbering every bind call below.
            SQLiteStatement statement = getStatement(Sql.Builder()
                    .insertOrReplace("tag_info")
                    .values("tid", "t_name", "t_icon", "t_params", "t_sort", "t_state")
                    .build());
            if (statement != null) {
                try {
                    // The same statement is rebound for each tag, and all six indices are set on
                    // every pass, so no value from the previous tag carries over. An empty list
                    // inserts nothing but still reaches setSuccessful.
                    for (LiveTag tag : tagList) {
                        statement.bindLong(1, tag.getTid());
                        bindString(statement, 2, tag.getName());
                        bindString(statement, 3, tag.getIcon());
                        bindString(statement, 4, tag.getParams());
                        statement.bindLong(5, tag.getSort());
                        statement.bindLong(6, tag.getState());

                        statement.executeInsert();
                    }
                    // Reached only after every row has executed; an exception on any tag skips it
                    // on the way to endTransaction in the outer finally.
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
     * 获取默认标签（排序最靠前的有效标签）
     *
     * @return 标签ID
     */
    public int getDefault() {
        // 0 is returned both when no row has state 1 and when the query fails.
        int tid = 0;
        Cursor cursor = null;
        try {
            openDatabase();

            // The two "1" arguments fill t_state and the limit, in that order. Example: rows (tid
            // 5, sort 2, state 1), (tid 3, sort 1, state 0) and (tid 7, sort 3, state 1) give 5,
            // because tid 3 is dropped by its state.
            cursor = query(Sql.Builder()
                    .select("tid")
                    .from("tag_info")
                    .whereEquals("t_state")
                    .orderByAsc("t_sort")
                    .limit()
                    .build(), "1", "1");
            if (cursor != null && cursor.moveToFirst()) {
                tid = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return tid;
    }

    /**
     * 读取有效标签列表
     *
     * @return 标签集合
     */
    public List<LiveTag> getList() {
        List<LiveTag> tags = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            cursor = query(Sql.Builder()
                    .select("tid", "t_name", "t_icon", "t_params", "t_sort", "t_state")
                    .from("tag_info")
                    .whereEquals("t_state")
                    .orderByAsc("t_sort")
                    .build(), "1");
            if (cursor != null) {
                // Cursor positions follow the select list, 0 for tid through 5 for t_state.
                while (cursor.moveToNext()) {
                    LiveTag tag = new LiveTag();
                    tag.setTid(cursor.getInt(0));
                    tag.setName(cursor.getString(1));
                    tag.setIcon(cursor.getString(2));
                    tag.setParams(cursor.getString(3));
                    tag.setSort(cursor.getInt(4));
                    tag.setState(cursor.getInt(5));

                    tags.add(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return tags;
    }

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();

            delete(Sql.Builder()
                    .delete("tag_info")
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }

    }

}
