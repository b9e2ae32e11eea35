/*
 * Keeps the live_music_info table of local music files, where every lookup, update and delete
 * matches on music_path and is_added is stored as an integer flag. Readers map each row to a
 * LiveMusic column by column in select order; insertList adds new files with insert-or-ignore, and
 * the update methods change is_added for one file, a collection or every row. Each method opens
 * the database, runs its statement and closes the cursor and database in finally, with writes
 * inside a transaction. Errors are printed and swallowed, so readers return an empty list or null
 * instead of throwing.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.LiveMusic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * 本地音乐表操作类（单例）
 */
public class LiveMusicDBManager extends DBManager {

    /**
     * 私有静态类（单例）
     */
    private static class Holder {
        /**
         * Created once, on the first getInstance call, by JVM class initialisation of Holder.
         */
        private static final LiveMusicDBManager INSTANCE = new LiveMusicDBManager();
    }

    /**
     * 构造方法
     */
    LiveMusicDBManager() {
    }

    public static synchronized LiveMusicDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 获取音乐列表（按音乐名排序）
     *
     * @return 音乐列表
     */
    public List<LiveMusic> getLocalList() {
        Cursor cursor = null;
        // The list is created before the query, so an empty table or a failed query still returns
        // an empty, non-null list.
        List<LiveMusic> list = new ArrayList<>();

        try {
            //打开数据库
            openDatabase();

            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "music_path",
                    "music_dir",
                    "music_name",
                    "music_letter",
                    "is_added"
            ).from(
                    "live_music_info"
            ).orderByAsc(
                    "music_name"
            ).build();

            //创建预处理语句，并传入参数
            cursor = query(sql);
            if (null != cursor) {
                // moveToNext starts before the first row, so the loop visits each row once and
                // does nothing for an empty result.
                while (cursor.moveToNext()) {
                    // index restarts at 0 for each row, and the reads follow the select order
                    // music_path, music_dir, music_name, music_letter, is_added.
                    int index = 0;
                    LiveMusic music = new LiveMusic();
                    music.setFile(cursor.getString(index++));
                    music.setDir(cursor.getString(index++));
                    music.setName(cursor.getString(index++));
                    music.setLetter(cursor.getString(index++));
                    // Only a stored 1 counts as added; 0, or any other number such as 2, gives
                    // false.
                    music.setAdded(1 == cursor.getInt(index));

                    list.add(music);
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
     * 获取已添加的音乐列表
     *
     * @return 已添加的音乐列表
     */
    public List<LiveMusic> getAddedList() {
        Cursor cursor = null;
        List<LiveMusic> list = new ArrayList<>();

        try {
            //打开数据库
            openDatabase();

            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "music_path",
                    "music_dir",
                    "music_name",
                    "music_letter",
                    "is_added"
            ).from(
                    "live_music_info"
            ).whereEquals(
                    "is_added"
            ).orderByAsc(
                    "music_name"
            ).build();

            //创建预处理语句，并传入参数
            cursor = query(sql, "1");
            // The single whereEquals placeholder is filled with "1", so only rows marked added
            // come back, still sorted by music_name.
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    int index = 0;
                    LiveMusic music = new LiveMusic();
                    music.setFile(cursor.getString(index++));
                    music.setDir(cursor.getString(index++));
                    music.setName(cursor.getString(index++));
                    music.setLetter(cursor.getString(index++));
                    music.setAdded(1 == cursor.getInt(index));

                    list.add(music);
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
     * 获取对象
     *
     * @param file 音乐文件
     * @return LiveMusic
     */
    public LiveMusic getItem(String file) {
        Cursor cursor = null;
        LiveMusic music = null;

        try {
            //打开数据库
            openDatabase();

            //创建 Select 语句块
            int index = 0;
            String sql = Sql.Builder().select(
                    "music_path",
                    "music_dir",
                    "music_name",
                    "music_letter",
                    "is_added"
            ).from(
                    "live_music_info"
            ).whereEquals(
                    "music_path"
            ).build();

            //创建预处理语句，并传入音乐文件路径
            cursor = query(sql, file);
            // Returns null when no row has this path or when the query fails.
            if (null != cursor && cursor.moveToFirst()) {
                music = new LiveMusic();
                music.setFile(cursor.getString(index++));
                music.setDir(cursor.getString(index++));
                music.setName(cursor.getString(index++));
                music.setLetter(cursor.getString(index++));
                music.setAdded(1 == cursor.getInt(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return music;
    }

    /**
     * 插入本地音乐列表
     *
     * @param list 本地音乐列表
     */
    public void insertList(List<LiveMusic> list) {
        // is_added is not among the inserted columns, so a new row gets whatever the table defines
        // for it. A row that hits a uniqueness conflict is skipped, which leaves the stored row
        // and its is_added flag unchanged.
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Insert Or Ignore 语句块
            String sql = Sql.Builder().insertOrIgnore(
                    "live_music_info"
            ).values(
                    "music_path",
                    "music_dir",
                    "music_name",
                    "music_letter"
            ).build();

            //创建预处理对象
            SQLiteStatement statement = getStatement(sql);

            //遍历插入数据
            if (null != statement) {
                int index;
                try {
                    //遍历插入数据
                    for (LiveMusic item : list) {
                        // Positions 1 to 4 follow the column order given to values(); the last
                        // bind leaves index at 4.
                        index = 1;
                        bindString(statement, index++, item.getFile());
                        bindString(statement, index++, item.getDir());
                        bindString(statement, index++, item.getName());
                        bindString(statement, index, item.getLetter());

                        statement.executeInsert();
                    }
                    //设置事务执行成功
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //结束事务
            endTransaction();
            //关闭数据库
            closeDatabase();
        }
    }

    /**
     * 更新对象列表
     *
     * @param list    对象列表
     * @param isAdded 是否添加
     */
    public void updateList(Collection<LiveMusic> list, boolean isAdded) {
        // A null collection returns before the database is opened; an empty one still opens a
        // transaction and marks it successful without updating anything.
        if (null == list) {
            return;
        }

        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Update 语句块
            String sql = Sql.Builder().update(
                    "live_music_info"
            ).set(
                    "is_added"
            ).whereEquals(
                    "music_path"
            ).build();

            //创建预处理对象
            SQLiteStatement statement = getStatement(sql);

            //遍历更新
            if (null != statement) {
                try {
                    for (LiveMusic item : list) {
                        // Placeholder 1 is the new is_added value from set() and placeholder 2 is
                        // the music_path from whereEquals; for example, isAdded true binds 1. Both
                        // are rebound on each pass because the statement is reused.
                        statement.bindLong(1, isAdded ? 1L : 0L);
                        bindString(statement, 2, item.getFile());
                        // A path with no matching row updates nothing and raises no error.
                        statement.executeUpdateDelete();
                    }
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //结束事务
            endTransaction();
            //关闭数据库
            closeDatabase();
        }
    }

    /**
     * 更新本地音乐状态
     *
     * @param file    音乐文件
     * @param isAdded 是否添加
     */
    public void updateItem(String file, boolean isAdded) {
        // A null path returns at once, without touching the database.
        if (null == file) {
            return;
        }

        // The arguments to update follow placeholder order: the is_added value for set() first,
        // then the path for whereEquals.
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Update 语句块
            String sql = Sql.Builder().update(
                    "live_music_info"
            ).set(
                    "is_added"
            ).whereEquals(
                    "music_path"
            ).build();

            //传入参数并执行更新
            update(sql, isAdded ? 1 : 0, file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //结束事务
            endTransaction();
            //关闭数据库
            closeDatabase();
        }
    }

    /**
     * 全部更新
     *
     * @param isAdded 是否添加
     */
    public void updateAll(boolean isAdded) {
        // With no where clause every row gets the same value; for example, false sets is_added to
        // 0 in every row.
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Update 语句块
            String sql = Sql.Builder().update(
                    "live_music_info"
            ).set(
                    "is_added"
            ).build();

            //传入参数并执行更新
            update(sql, isAdded ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //结束事务
            endTransaction();
            //关闭数据库
            closeDatabase();
        }
    }

    /**
     * 删除指定本地音乐
     *
     * @param file 本地音乐文件
     */
    public void deleteItem(String file) {
        // Removes only the rows whose music_path equals file.
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Delete 语句块
            String sql = Sql.Builder().delete(
                    "live_music_info"
            ).whereEquals(
                    "music_path"
            ).build();

            //执行删除
            delete(sql, file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 清空本地音乐表
     */
    @Override
    public void clearAll() {
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Delete 语句块
            String sql = Sql.Builder().delete("live_music_info").build();

            //执行删除
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
