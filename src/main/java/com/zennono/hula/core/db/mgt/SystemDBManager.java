/*
 * Reads and writes rows of the system_info table, each addressed by an integer k_key and holding a
 * v_value and an extend string. Every method opens the database, runs one built statement and
 * closes the database in a finally block; the two writers and clearAll also wrap their statement
 * between beginTransaction and endTransaction. Exceptions are printed and swallowed, so readers
 * return null instead of throwing, and writers return normally even when nothing was written.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;

import net.sqlcipher.Cursor;

public class SystemDBManager extends DBManager {

    /**
     * The JVM initializes Holder only when getInstance first touches it, so INSTANCE is created
     * once, lazily, with no explicit locking.
     */
    private static class Holder {
        private static final SystemDBManager INSTANCE = new SystemDBManager();
    }

    private SystemDBManager() {
    }

    public static SystemDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 更新基础设置
     *
     * @param key
     * @param value
     */
    public void update(int key, String value) {
        // Delegates with an empty extend, so this overload overwrites any extend already stored
        // for the key with "".
        update(key, value, "");
    }

    /**
     * 更新基础设置
     *
     * @param key
     * @param value
     * @param extend
     */
    public void update(int key, String value, String extend) {
        try {
            openDatabase();
            // 开启一个事务
            beginTransaction();

            // The arguments follow the placeholder order of the builder chain: value and extend
            // for the two set columns, then key for k_key. A key with no existing row changes
            // nothing here; insertOrUpdate is the path that creates rows.
            update(Sql.Builder()
                    .update("system_info")
                    .set("v_value", "extend")
                    .whereEquals("k_key")
                    .build(), value, extend, key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 更新或添加基础设置
     *
     * @param key
     * @param value
     */
    public void insertOrUpdate(int key, String value) {
        try {
            // The extend column is always written as "", so replacing an existing key also clears
            // its extend.
            openDatabase();
            // 开启一个事务
            beginTransaction();

            // 执行插入
            insert(Sql.Builder()
                    .insertOrReplace("system_info")
                    .values("k_key", "v_value", "extend")
                    .build(), key, value, "");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取key对应的value
     *
     * @param key
     * @return
     */
    public String getValue(int key) {
        String value = null;
        Cursor cursor = null;
        try {
            openDatabase();

            // The int key is passed as text, so key 3 becomes "3". With no matching row
            // moveToFirst is false and null is returned, the same result as a failed query.
            cursor = query(Sql.Builder()
                    .select("v_value")
                    .from("system_info")
                    .whereEquals("k_key")
                    .build(), String.valueOf(key));
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return value;
    }

    /**
     * 获取key对应的extend
     *
     * @param key
     * @return
     */
    public String getExtend(int key) {
        String value = null;
        Cursor cursor = null;
        try {
            openDatabase();

            // Same lookup as getValue but reads the extend column; a missing key or a failure both
            // give null.
            cursor = query(Sql.Builder()
                    .select("extend")
                    .from("system_info")
                    .whereEquals("k_key")
                    .build(), String.valueOf(key));
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return value;
    }

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();

            delete(Sql.Builder()
                    .delete("system_info")
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearCache(int type) {
    }

    @Override
    public void clearAll(int type) {
    }
}
