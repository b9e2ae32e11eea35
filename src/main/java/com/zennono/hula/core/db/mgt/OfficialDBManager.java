/*
 * Stores per-user public-account records in official_info; every lookup and per-user clear filters
 * on user_id, and single-record calls filter on oid as well. replaceInfo upserts one Official,
 * while exists, getItem and getName read it back, and the two clearAll overloads remove either one
 * user's rows or every row. Each method opens the database, runs one statement, and closes the
 * cursor and database in finally, with writes inside a transaction. Errors are printed and not
 * rethrown.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Official;

import net.sqlcipher.Cursor;

/**
 * 公众号表操作类（单例）
 */
public class OfficialDBManager extends DBManager {

    /**
     * 私有静态类（单例）
     */
    private static class Holder {
        /**
         * Created once, on the first getInstance call, by JVM class initialisation of Holder.
         */
        private static final OfficialDBManager INSTANCE = new OfficialDBManager();
    }

    /**
     * 构造方法（私有）
     */
    private OfficialDBManager() {
    }

    /**
     * Not synchronized, unlike the other managers' getInstance; the Holder idiom alone ensures a
     * single instance.
     */
    public static OfficialDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 判断用户的指定公众号信息是否存在
     *
     * @param userId 用户id
     * @param oid    公众号id
     * @return 是否存在
     */
    public boolean exists(int userId, String oid) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            openDatabase();
            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "oid"
            ).from(
                    "official_info"
            ).whereEquals(
                    "user_id",
                    "oid"
            ).build();
            //创建预处理语句，并传入参数
            cursor = query(sql, String.valueOf(userId), oid);
            if (null != cursor) {
                // Any matching row counts, so a count of 1 or more gives true; no row or an error
                // leaves false.
                exists = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return exists;
    }

    /**
     * 更新公众号信息
     *
     * @param userId   用户 ID
     * @param official 公众号对象
     */
    public void replaceInfo(int userId, Official official) {
        // The values are passed in the same order as the columns named in values(), with user_id
        // first. Insert-or-replace overwrites a row that clashes on a unique key in the table, so
        // it does not add a duplicate. A null official throws here and is only printed.
        try {
            openDatabase();
            beginTransaction();

            //创建 Insert Or Replace 语句块
            String sql = Sql.Builder().insertOrReplace(
                    "official_info"
            ).values(
                    "user_id",
                    "oid",
                    "icon",
                    "name",
                    "title",
                    "content",
                    "params",
                    "extend",
                    "state"
            ).build();

            //创建预处理语句，并传入对象内容
            insert(sql, userId,
                    official.getOid(),
                    official.getIcon(),
                    official.getName(),
                    official.getTitle(),
                    official.getContent(),
                    official.getParams(),
                    official.getExtend(),
                    official.getState());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取公众号信息
     *
     * @param userId 用户 ID
     * @param oid    公众号id
     * @return 公众号信息
     */
    public Official getItem(int userId, String oid) {
        Cursor cursor = null;
        Official item = null;

        try {
            //打开数据库
            openDatabase();

            //创建 Select 语句块
            int index = 0;
            String sql = Sql.Builder().select(
                    "oid",
                    "icon",
                    "name"
            ).from(
                    "official_info"
            ).whereEquals(
                    "user_id",
                    "oid"
            ).build();

            //创建预处理语句，并传入参数
            cursor = query(sql, String.valueOf(userId), oid);
            // Only oid, icon and name are selected, so the other fields of the returned Official
            // keep the values a new Official starts with; item stays null when no row matches.
            if (null != cursor && cursor.moveToFirst()) {
                item = new Official();
                item.setOid(cursor.getString(index++));
                item.setIcon(cursor.getString(index++));
                item.setName(cursor.getString(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return item;
    }

    /**
     * 获取公众号名称
     *
     * @param userId 用户 ID
     * @param oid    公众号ID
     * @return 公众号名称
     */
    public String getName(int userId, String oid) {
        Cursor cursor = null;
        // Starts as null, so a missing record or an error returns null.
        String name = null;

        try {
            openDatabase();
            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "name"
            ).from(
                    "official_info"
            ).whereEquals(
                    "user_id",
                    "oid"
            ).build();
            //创建预处理语句，并传入参数
            cursor = query(sql, String.valueOf(userId), oid);
            if (null != cursor && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return name;
    }

    /**
     * 清除用户的公众号信息
     *
     * @param userId 用户 ID
     */
    @Override
    public void clearAll(int userId) {
        // Deletes only the rows of this userId, leaving other users' records in place.
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Delete 语句块
            String sql = Sql.Builder().delete(
                    "official_info"
            ).whereEquals(
                    "user_id"
            ).build();
            //执行删除
            delete(sql, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearCache(int userId) {

    }

    @Override
    public void clearAll() {
        // Removes every user's rows, unlike clearAll(int), which filters on user_id.
        try {
            openDatabase();
            beginTransaction();

            //创建 Delete 语句块
            String sql = Sql.Builder().delete("official_info").build();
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
