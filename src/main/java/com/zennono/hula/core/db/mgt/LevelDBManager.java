/*
 * Reads and writes rows of the level_info table through the DBManager helpers, using one lazily
 * created shared instance. Every method keeps the same order: openDatabase, build SQL with
 * Sql.Builder, run it, then close the cursor and the database in finally, so a failed query still
 * releases both. Writes also run between beginTransaction and endTransaction. Exceptions are
 * caught and printed, not thrown, so on failure callers only see the default result, which is null
 * or 0. getItem reads a whole Level, each int getter reads one column, insetList upserts a batch
 * and clearAll empties the table.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Level;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * 等级表操作类（单例）
 */
public class LevelDBManager extends DBManager {

    /**
     * 私有静态类（单例）
     */
    private static class Holder {
        /**
         * Built when Holder is first touched, which happens inside getInstance; JVM class
         * initialisation ensures only one instance is created, even when several threads call at
         * once.
         */
        private static final LevelDBManager INSTANCE = new LevelDBManager();
    }

    /**
     * 构造方法
     */
    LevelDBManager() {
    }

    public static synchronized LevelDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 获取对象
     *
     * @param lid 等级 ID
     * @return 等级对象
     */
    public Level getItem(int lid) {
        Cursor cursor = null;
        Level level = null;

        try {
            //打开数据库
            openDatabase();

            //创建 Select 语句块
            int index = 0;
            // The columns are selected in the same order the cursor reads them below; whereEquals
            // adds one placeholder for lid, which is filled by the string passed to query.
            String sql = Sql.Builder().select(
                    "lid",
                    "l_exp",
                    "l_total",
                    "l_next",
                    "l_params"
                    ).from(
                    "level_info"
                    ).whereEquals(
                    "lid").build();

            //创建预处理语句，并传入对象的 _id 值
            cursor = query(sql, String.valueOf(lid));
            // When no level matches, level stays null, so callers must handle null; the cursor
            // null check also covers query returning no cursor.
            if (null != cursor && cursor.moveToFirst()) {
                level = new Level();
                // index walks columns 0 to 4 in select order, so adding or reordering a selected
                // column means changing these reads in step.
                level.setLid(cursor.getInt(index++));
                level.setExp(cursor.getInt(index++));
                level.setTotal(cursor.getInt(index++));
                level.setNext(cursor.getInt(index++));
                level.setParams(cursor.getString(index));
            }
        } catch (Exception e) {
            // Only printed; if a read fails after level was created, the partly filled Level is
            // still returned.
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it came from.
            closeCursor(cursor);
            closeDatabase();
        }
        return level;
    }

    /**
     * 获取指定等级的提升所需经验
     * @param lid   等级 ID
     * @return 默认返回 0
     */
    public int getNext(int lid){
        Cursor cursor = null;
        // 0 is returned both when no row matches and on error, so a caller cannot tell a missing
        // level from one whose l_next really is 0.
        int next = 0;
        try {
            //打开数据库
            openDatabase();
            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "l_next"
            ).from(
                    "level_info"
            ).whereEquals(
                    "lid").build();
            //创建预处理语句，并传入对象的 _id 值
            cursor = query(sql, String.valueOf(lid));
            if (null != cursor && cursor.moveToFirst()) {
                // Only l_next is selected, so it is column 0.
                next = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return next;
    }

    /**
     * 获取指定等级的自身经验
     * @param lid   等级 ID
     * @return 默认返回 0
     */
    public int getExp(int lid){
        Cursor cursor = null;
        // As in getNext, 0 stands for no row, an error, or a stored 0.
        int exp = 0;
        try {
            //打开数据库
            openDatabase();
            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "l_exp"
            ).from(
                    "level_info"
            ).whereEquals(
                    "lid").build();
            //创建预处理语句，并传入对象的 _id 值
            cursor = query(sql, String.valueOf(lid));
            if (null != cursor && cursor.moveToFirst()) {
                exp = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return exp;
    }

    /**
     * 获取指定等级的总经验
     * @param lid   等级 ID
     * @return 默认返回 0
     */
    public int getTotal(int lid){
        Cursor cursor = null;
        // As in getNext, 0 stands for no row, an error, or a stored 0.
        int total = 0;
        try {
            //打开数据库
            openDatabase();
            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "l_total"
            ).from(
                    "level_info"
            ).whereEquals(
                    "lid").build();
            //创建预处理语句，并传入对象的 _id 值
            cursor = query(sql, String.valueOf(lid));
            if (null != cursor && cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return total;
    }

    /**
     * 添加/修改对象列表
     *
     * @param list 等级列表
     */
    public void insetList(List<Level> list) {
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Insert Or Replace 语句块
            String sql = Sql.Builder().insertOrReplace(
                    "level_info"
            ).values(
                    "lid",
                    "l_exp",
                    "l_total",
                    "l_next",
                    "l_params"
            ).build();

            //创建预处理对象
            SQLiteStatement statement = getStatement(sql);

            //遍历插入数据
            if (null != statement) {
                int index;
                try {
                    //遍历插入数据
                    for (Level level : list) {
                        // Bind positions are 1-based and restart at 1 for each row, because one
                        // compiled statement is reused for every Level in the list.
                        index = 1;
                        statement.bindLong(index++, level.getLid());
                        statement.bindLong(index++, level.getExp());
                        statement.bindLong(index++, level.getTotal());
                        statement.bindLong(index++, level.getNext());
                        // params is the only text column and binds at position 5, so index is not
                        // advanced after it.
                        bindString(statement, index, level.getParams());

                        statement.executeInsert();
                    }
                    //设置事务执行成功
                    setSuccessful();
                } finally {
                    // setSuccessful is reached only when every row was inserted, so a failing row
                    // rolls back the earlier rows when endTransaction runs. If getStatement returns
                    // null, setSuccessful is never reached.
                    statement.close();
                }
            }
        } catch (Exception e) {
            // A null list throws on the for-each, lands here and is only printed; the finally
            // below still ends the transaction.
            e.printStackTrace();
        } finally {
            //结束事务
            endTransaction();
            //关闭数据库
            closeDatabase();
        }
    }

    /**
     * 清空等级表
     */
    @Override
    public void clearAll() {
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Delete 语句块
            String sql = Sql.Builder().delete(
                    "level_info").build();
            //执行删除
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs even when delete throws, so the transaction opened above is
            // always closed before the database is.
            endTransaction();
            closeDatabase();
        }
    }
}
