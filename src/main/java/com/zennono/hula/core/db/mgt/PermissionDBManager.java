/*
 * Holds permission definitions in permission_info, keyed in lookups by pid, with a type and a
 * subclass number that group and order them. insertList upserts a batch in one transaction.
 * getItem, getType and getName read a single pid, getIdByType picks the pid with the lowest
 * subclass in a type, and getItemsByType lists a whole type. Every method opens the database, runs
 * one statement and closes the cursor and database in finally. Errors are printed, so readers fall
 * back to null, 0, an empty string or an empty list.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Permission;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * 权限表操作类（单例）
 */
public class PermissionDBManager extends DBManager {

    /**
     * 私有静态类（单例）
     */
    private static class Holder {
        /**
         * Created once, on the first getInstance call, by JVM class initialisation of Holder.
         */
        private static final PermissionDBManager INSTANCE = new PermissionDBManager();
    }

    /**
     * 构造方法（私有）
     */
    private PermissionDBManager() {
    }

    public static synchronized PermissionDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 添加/修改对象列表
     * @param list  对象列表
     */
    public void insertList(List<Permission> list) {
        // All rows go into one transaction, and a row whose key already exists is replaced. As in
        // the other managers, a row that fails rolls back the earlier rows.
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();
            //创建 Insert Or Replace 语句块
            String sql = Sql.Builder().insertOrReplace(
                    "permission_info"
            ).values(
                    "pid",
                    "p_type",
                    "p_subclass",
                    "p_name",
                    "p_icon",
                    "p_desc",
                    "p_params",
                    "p_state"
            ).build();
            //创建预处理对象
            SQLiteStatement statement = getStatement(sql);
            //遍历插入数据
            if (null != statement) {
                try {
                    //遍历插入数据
                    for (Permission item : list) {
                        // Positions 1 to 8 are literals and must match the column order given to
                        // values(); the same statement is rebound for each Permission.
                        statement.bindLong(1, item.getPid());
                        statement.bindLong(2, item.getType());
                        statement.bindLong(3, item.getSubclass());
                        bindString(statement, 4, item.getName());
                        bindString(statement, 5, item.getIcon());
                        bindString(statement, 6, item.getDesc());
                        bindString(statement, 7, item.getParams());
                        statement.bindLong(8, item.getState());
                        statement.executeInsert();
                    }
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs whether or not setSuccessful was reached, and before the
            // database is closed.
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取对象
     * @param pid   权限 id
     * @return 权限对象
     */
    public Permission getItem(int pid) {
        Cursor cursor = null;
        Permission item = null;
        try {
            //打开数据库
            openDatabase();
            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "pid",
                    "p_type",
                    "p_subclass",
                    "p_name",
                    "p_icon",
                    "p_desc",
                    "p_params",
                    "p_state"
            ).from(
                    "permission_info"
            ).whereEquals(
                    "pid"
            ).build();
            //创建预处理语句，并传入对象的 _id 值
            cursor = query(sql, String.valueOf(pid));
            // Columns are read by fixed index matching the select order; item stays null when no
            // row has this pid.
            if (null != cursor && cursor.moveToFirst()) {
                item = new Permission();
                item.setPid(cursor.getInt(0));
                item.setType(cursor.getInt(1));
                item.setSubclass(cursor.getInt(2));
                item.setName(cursor.getString(3));
                item.setIcon(cursor.getString(4));
                item.setDesc(cursor.getString(5));
                item.setParams(cursor.getString(6));
                item.setState(cursor.getInt(7));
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
     * 获取权限类型
     * @param pid   权限 id
     * @return  权限类型，默认返回 0
     */
    public int getType(int pid){
        Cursor cursor = null;
        // 0 on no match or on error, so a caller cannot tell a missing pid from a stored type of
        // 0.
        int type = 0;
        try{
            //打开数据库
            openDatabase();
            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "p_type"
            ).from(
                    "permission_info"
            ).whereEquals(
                    "pid"
            ).build();
            //创建预处理语句，并传入对象的 _id 值
            cursor = query(sql, String.valueOf(pid));
            if (null != cursor && cursor.moveToFirst()) {
                type = cursor.getInt(0);
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return type;
    }

    /**
     * 获取权限名称
     * @param pid   权限 id
     * @return  权限名称，默认返回空字符串
     */
    public String getName(int pid){
        Cursor cursor = null;
        // Defaults to an empty string rather than null, so a missing pid or an error returns "".
        String name = "";
        try{
            //打开数据库
            openDatabase();
            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "p_name"
            ).from(
                    "permission_info"
            ).whereEquals(
                    "pid"
            ).build();
            //创建预处理语句，并传入对象的 _id 值
            cursor = query(sql, String.valueOf(pid));
            if (null != cursor && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return name;
    }

    /**
     * 获取指定类型中子类最小的权限 id
     * @param type   权限类型
     * @return  权限 id，默认返回 0
     */
    public int getIdByType(int type){
        Cursor cursor = null;
        // 0 when the type has no rows or the query fails.
        int pid = 0;
        try{
            //打开数据库
            openDatabase();
            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "pid"
            ).from(
                    "permission_info"
            ).whereEquals(
                    "p_type"
            ).orderByAsc(
                    "p_subclass"
            ).limit().build();
            //创建预处理语句，并传入类型和条数
            cursor = query(sql, String.valueOf(type), "1");
            // Rows are sorted by p_subclass ascending, and limit() takes its row count from the
            // second query argument, "1", so only the lowest subclass is read. For example, pid 10
            // with subclass 3 and pid 11 with subclass 1 give 11.
            if (null != cursor && cursor.moveToFirst()) {
                pid = cursor.getInt(0);
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return pid;
    }


    /**
     * 清空权限表
     */
    @Override
    public void clearAll() {
        try {
            //打开数据库
            openDatabase();
            //开启事务
            beginTransaction();

            //创建 Delete 语句块
            String sql = Sql.Builder().delete("permission_info").build();

            //执行删除
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取指定类型的对象列表
     * @param type  权限类型
     * @return  权限列表
     */
    public List<Permission> getItemsByType(int type){
        Cursor cursor = null;
        // Built before the query, so no matching rows or a failure still yield an empty list.
        List<Permission> list = new ArrayList<>();

        try {
            //打开数据库
            openDatabase();

            //创建 Select 语句块
            String sql = Sql.Builder().select(
                    "pid",
                    "p_type",
                    "p_subclass",
                    "p_name",
                    "p_icon",
                    "p_desc",
                    "p_params",
                    "p_state"
            ).from(
                    "permission_info"
            ).whereEquals(
                    "p_type"
            ).build();

            //创建预处理语句，并传入参数
            cursor = query(sql, String.valueOf(type));
            // There is no orderBy, so rows come back in whatever order the database returns them;
            // each row is read by the same fixed indexes as getItem.
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Permission item = new Permission();
                    item.setPid(cursor.getInt(0));
                    item.setType(cursor.getInt(1));
                    item.setSubclass(cursor.getInt(2));
                    item.setName(cursor.getString(3));
                    item.setIcon(cursor.getString(4));
                    item.setDesc(cursor.getString(5));
                    item.setParams(cursor.getString(6));
                    item.setState(cursor.getInt(7));
                    list.add(item);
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

}
