/*
 * Caches item records in the items_info table and reads them back as Item objects, filtered by
 * type and subclass or by iid. Each method opens the database, builds SQL with the Sql builder,
 * and closes the cursor and database in finally; the two writes run between beginTransaction and
 * endTransaction. insertList binds twelve columns per item on one reused statement, and the
 * readers map the same twelve columns back by index in the same order. The select lists, the
 * insert column list and the bind and setter indexes must therefore change together. Exceptions
 * are printed, not thrown, leaving empty lists, null items or zero.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Item;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class ItemDBManager extends DBManager {

    /**
     * Private so all callers share the instance held by Holder.
     */
    private ItemDBManager() {

    }

    /**
     * Holder creates the instance on first use, and class initialization already runs only once.
     * The synchronized modifier adds a lock on each call on top of that.
     */
    public static synchronized ItemDBManager getInstance() {
        return ItemDBManager.Holder.INSTANCE;
    }

    private static class Holder {
        private static final ItemDBManager INSTANCE = new ItemDBManager();
    }


    //插入或更新ItemList
    public void insertList(List<Item> items) {
        // Null or empty input returns before the database is opened, so no transaction is started.
        if (items == null || items.isEmpty()) {
            return;
        }
        try {
            openDatabase();
            beginTransaction();
            // insertOrReplace means a row that conflicts with an existing one is overwritten with
            // these values rather than rejected.
            String sql = Sql.Builder().insertOrReplace("items_info")
                    .values("iid", "type", "subclass", "name", "icon", "price", "count",
                            "promotion", "condition", "description", "extend", "sort")
                    .build();
            // A null statement skips the batch, and setSuccessful then never runs.
            SQLiteStatement statement = this.getStatement(sql);
            if (statement != null) {
                try {
                    for (Item item : items) {
                        // Index n binds the nth column named in values. iid, type, subclass and
                        // sort are bound as longs, and the rest as strings through bindString.
                        statement.bindLong(1, item.getIid());
                        statement.bindLong(2, item.getType());
                        statement.bindLong(3, item.getSubclass());
                        this.bindString(statement, 4, item.getName());
                        this.bindString(statement, 5, item.getIcon());
                        this.bindString(statement, 6, item.getPrice());
                        this.bindString(statement, 7, item.getCount());
                        this.bindString(statement, 8, item.getPromotion());
                        this.bindString(statement, 9, item.getCondition());
                        this.bindString(statement, 10, item.getDescription());
                        this.bindString(statement, 11, item.getExtend());
                        statement.bindLong(12, item.getSort());
                        statement.executeInsert();
                    }
                    // Reached only when every item was inserted; a failure in the loop skips it.
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            // The error is printed and dropped, while the finally block still ends the transaction
            // and closes the database.
            e.printStackTrace();
        } finally {
            this.endTransaction();
            this.closeDatabase();
        }
    }

    /**
     * Returns every item of one type and subclass, in ascending sort order.
     */
    public List<Item> getList(int type, int subclass) {
        List<Item> items = new ArrayList<Item>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("iid", "type", "subclass", "name", "icon", "price", "count",
                    "promotion", "condition", "description", "extend", "sort")
                    .from("items_info")
                    .whereEquals("type", "subclass")
                    .orderByAsc("sort")
                    .build();
            cursor = this.query(sql, String.valueOf(type), String.valueOf(subclass));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Item item = new Item();
                    // Indexes 0 to 11 follow the select order, which matches the insert column
                    // order.
                    item.setIid(cursor.getInt(0));
                    item.setType(cursor.getInt(1));
                    item.setSubclass(cursor.getInt(2));
                    item.setName(cursor.getString(3));
                    item.setIcon(cursor.getString(4));
                    item.setPrice(cursor.getString(5));
                    item.setCount(cursor.getString(6));
                    item.setPromotion(cursor.getString(7));
                    item.setCondition(cursor.getString(8));
                    item.setDescription(cursor.getString(9));
                    item.setExtend(cursor.getString(10));
                    item.setSort(cursor.getInt(11));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // A failure mid-loop returns the items already built.
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return items;
    }

    /**
     * Paged variant that skips start rows and returns at most limit rows.
     */
    public List<Item> getList(int type, int subclass, int start, int limit) {
        List<Item> items = new ArrayList<Item>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("iid", "type", "subclass", "name", "icon", "price", "count",
                    "promotion", "condition", "description", "extend", "sort")
                    .from("items_info")
                    .whereEquals("type", "subclass")
                    .orderByAsc("sort")
                    .limit().offset().build();
            // limit is passed before start because limit() is chained before offset(). For
            // example, start 20 and limit 10 send type, subclass, "10", "20" and return the 21st
            // to 30th rows by sort.
            cursor = this.query(sql, String.valueOf(type), String.valueOf(subclass), String.valueOf(limit), String.valueOf(start));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Item item = new Item();
                    item.setIid(cursor.getInt(0));
                    item.setType(cursor.getInt(1));
                    item.setSubclass(cursor.getInt(2));
                    item.setName(cursor.getString(3));
                    item.setIcon(cursor.getString(4));
                    item.setPrice(cursor.getString(5));
                    item.setCount(cursor.getString(6));
                    item.setPromotion(cursor.getString(7));
                    item.setCondition(cursor.getString(8));
                    item.setDescription(cursor.getString(9));
                    item.setExtend(cursor.getString(10));
                    item.setSort(cursor.getInt(11));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return items;
    }


    /**
     * Counts matching items with a count(0) query. Returns 0 when nothing matches or the query
     * fails.
     */
    public int getCount(int type, int subclass) {
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .count(0)
                    .from("items_info")
                    .whereEquals("type", "subclass")
                    .build();
            cursor = this.query(sql, String.valueOf(type), String.valueOf(subclass));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return count;
    }

    /**
     * Returns the iid of the first matching row, with no ordering requested. A result of 0 can
     * mean no match or a failure, so an item stored with iid 0 cannot be told apart from either.
     */
    public int getId(int type, int subclass) {
        int id = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("iid")
                    .from("items_info")
                    .whereEquals("type", "subclass")
                    .build();
            cursor = this.query(sql, String.valueOf(type), String.valueOf(subclass));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return id;
    }

    /**
     * Returns the matching item with the lowest sort value, or null when none match or the query
     * fails.
     */
    public Item getItem(int type, int subclass) {
        Item item = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("iid", "type", "subclass", "name", "icon", "price", "count",
                    "promotion", "condition", "description", "extend", "sort")
                    .from("items_info")
                    .whereEquals("type", "subclass")
                    .orderByAsc("sort")
                    .build();
            cursor = this.query(sql, String.valueOf(type), String.valueOf(subclass));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = new Item();
                    item.setIid(cursor.getInt(0));
                    item.setType(cursor.getInt(1));
                    item.setSubclass(cursor.getInt(2));
                    item.setName(cursor.getString(3));
                    item.setIcon(cursor.getString(4));
                    item.setPrice(cursor.getString(5));
                    item.setCount(cursor.getString(6));
                    item.setPromotion(cursor.getString(7));
                    item.setCondition(cursor.getString(8));
                    item.setDescription(cursor.getString(9));
                    item.setExtend(cursor.getString(10));
                    item.setSort(cursor.getInt(11));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return item;
    }

    /**
     * Looks up one item by iid, returning null when it is absent or the query fails. The
     * orderByAsc only matters if several rows share the iid.
     */
    public Item getItem(int iid) {
        Item item = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("iid", "type", "subclass", "name", "icon", "price", "count",
                    "promotion", "condition", "description", "extend", "sort")
                    .from("items_info")
                    .whereEquals("iid")
                    .orderByAsc("sort")
                    .build();
            cursor = this.query(sql, String.valueOf(iid));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = new Item();
                    item.setIid(cursor.getInt(0));
                    item.setType(cursor.getInt(1));
                    item.setSubclass(cursor.getInt(2));
                    item.setName(cursor.getString(3));
                    item.setIcon(cursor.getString(4));
                    item.setPrice(cursor.getString(5));
                    item.setCount(cursor.getString(6));
                    item.setPromotion(cursor.getString(7));
                    item.setCondition(cursor.getString(8));
                    item.setDescription(cursor.getString(9));
                    item.setExtend(cursor.getString(10));
                    item.setSort(cursor.getInt(11));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }
        return item;
    }

    /**
     * Deletes every row of items_info inside a transaction, with no arguments passed to delete.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("items_info")
                    .build();
            this.delete(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            this.closeDatabase();
        }
    }

}
