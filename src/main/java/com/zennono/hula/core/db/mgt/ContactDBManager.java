/*
 * Stores each user's phone-book contacts in contacts_info and tracks each entry's sync and
 * registration state. Rows are keyed by user_id together with either the friend's id (f_uid) or
 * the phone number. insertList loads contacts, getSyncCount and getSyncMap select entries by their
 * is_sync flag, and updateSync and updateList write sync results back by phone number. Batch
 * writes compile one SQLiteStatement, rebind it for each item and mark the transaction successful
 * only after the whole loop, so a single failure rolls back the batch. Reads return an empty list,
 * the empty string or 0 when there are no rows or an exception is caught.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.data.ContactData;
import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * @desc  联系人数据库管理
 */
public class ContactDBManager extends DBManager {

    private ContactDBManager() {
    }

    /**
     * Lazy holder: the JVM builds INSTANCE once, on the first getInstance call.
     */
    private static class Holder {
        private static final ContactDBManager INSTANCE = new ContactDBManager();
    }

    public static ContactDBManager getInstance() {
        return ContactDBManager.Holder.INSTANCE;
    }

    /**
     * Collects the phone column of every row for selfId in cursor order; an empty list means no
     * rows or a failed query.
     */
    public List<String> getPhoneList(int selfId) {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("phone").from("contacts_info").whereEquals("user_id").build();
            cursor = query(sql, String.valueOf(selfId));
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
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
     * Looks up the stored name by friend id and returns the empty string if no row matches. When
     * several rows share the pair, only the first row returned is read.
     */
    public String getName(int selfId, int friendId) {
        String name = "";
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("name").from("contacts_info").whereEquals("user_id", "f_uid").build();
            cursor = query(sql, String.valueOf(selfId), String.valueOf(friendId));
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
     * Returns the raw is_friend integer rather than a boolean, with 0 when no row matches;
     * updateList writes this value from ContactData.getFriend.
     */
    public int getFriend(int selfId, int friendId) {
        int isFriend = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("is_friend").from("contacts_info").whereEquals("user_id", "f_uid").build();
            cursor = query(sql, String.valueOf(selfId), String.valueOf(friendId));
            if (null != cursor && cursor.moveToFirst()) {
                isFriend = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return isFriend;
    }

    /**
     * Same lookup keyed by phone instead of friend id; the phone is compared as exact text.
     */
    public String getName(int selfId, String phone) {
        String name = "";
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("name").from("contacts_info").whereEquals("user_id", "phone").build();
            cursor = query(sql, String.valueOf(selfId), phone);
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
     * Maps each row to a Contact by column position, so the indexes 0 to 6 must stay in the same
     * order as the select list. is_sync and is_register are stored as integers and read back as
     * true when above zero.
     */
    public List<Contact> getList(int selfId) {
        List<Contact> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("f_uid", "name", "phone", "is_sync", "is_friend", "is_register", "extend")
                    .from("contacts_info").whereEquals("user_id").build();
            cursor = query(sql, String.valueOf(selfId));
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Contact contact = new Contact();
                    contact.setFid(cursor.getInt(0));
                    contact.setName(cursor.getString(1));
                    contact.setPhone(cursor.getString(2));
                    contact.setSync(cursor.getInt(3) > 0);
                    contact.setFriend(cursor.getInt(4));
                    contact.setRegister(cursor.getInt(5) > 0);
                    contact.setExtend(cursor.getString(6));
                    list.add(contact);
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
     * Filters on both flags, passed as "1" or "0", and orders by time with the newest first.
     * Because the where clause fixes is_sync and is_register, the Contact flags are set from the
     * arguments rather than selected.
     */
    public List<Contact> getList(int selfId, boolean isSync, boolean isReg) {
        List<Contact> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("f_uid", "name", "phone", "is_friend", "extend", "time")
                    .from("contacts_info").whereEquals("user_id", "is_sync", "is_register").orderByDesc("time").build();
            cursor = query(sql, String.valueOf(selfId), (isSync ? "1" : "0"), (isReg ? "1" : "0"));
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Contact contact = new Contact();
                    contact.setFid(cursor.getInt(0));
                    contact.setName(cursor.getString(1));
                    contact.setPhone(cursor.getString(2));
                    contact.setFriend(cursor.getInt(3));
                    contact.setExtend(cursor.getString(4));
                    contact.setTime(cursor.getLong(5));
                    contact.setSync(isSync);
                    contact.setRegister(isReg);
                    list.add(contact);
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
     * Same filter and order as the three-argument getList, but only the f_uid values are returned.
     */
    public List<Integer> getIdList(int selfId, boolean isSync, boolean isReg) {
        List<Integer> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("f_uid").from("contacts_info").whereEquals("user_id", "is_sync", "is_register").orderByDesc("time").build();
            cursor = query(sql, String.valueOf(selfId), (isSync ? "1" : "0"), (isReg ? "1" : "0"));
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getInt(0));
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
     * Inserts every contact for selfId in one transaction with a single compiled statement, whose
     * bind indexes 1 to 9 follow the column order in values(). bindString stores a null name,
     * phone or extend as the empty string, and bindBoolean stores flags as 1 or 0.
     */
    public void insertList(int selfId, List<Contact> contactList) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insert("contacts_info")
                    .values("user_id", "f_uid", "name", "phone", "is_sync", "is_friend", "is_register", "extend", "time").build();
            SQLiteStatement statement = getStatement(sql);
            // With no open database there is no statement. Returning here still runs the outer
            // finally, so endTransaction and closeDatabase are called.
            if (statement == null) {
                return;
            }
            try {
                for (Contact contact : contactList) {
                    statement.bindLong(1, selfId);
                    statement.bindLong(2, contact.getFid());
                    bindString(statement, 3, contact.getName());
                    bindString(statement, 4, contact.getPhone());
                    bindBoolean(statement, 5, contact.isSync());
                    statement.bindLong(6, contact.getFriend());
                    bindBoolean(statement, 7, contact.isRegister());
                    bindString(statement, 8, contact.getExtend());
                    statement.bindLong(9, contact.getTime());
                    // The previous contact's values never leak into the next insert, because all
                    // nine indexes are bound again before each executeInsert.
                    statement.executeInsert();
                }
                // Reached only after the loop finishes; if any insert throws, this is skipped and
                // endTransaction rolls back every contact inserted so far.
                setSuccessful();
            } finally {
                // The statement is closed even when an insert throws, before the outer catch
                // prints the error.
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Counts matching rows with cursor.getCount over the selected f_uid column, and returns 0 on
     * failure.
     */
    public int getSyncCount(int selfId, boolean isSync) {
        int size = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("f_uid").from("contacts_info").whereEquals("user_id", "is_sync").build();
            cursor = query(sql, String.valueOf(selfId), (isSync ? "1" : "0"));
            if (null != cursor) {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return size;
    }

    /**
     * limit() adds a third placeholder, filled by String.valueOf(limit) after the two filter
     * values. The map keeps cursor order. If two rows share a phone, the later name replaces the
     * earlier one but the key keeps its first position, so the map can hold fewer than limit
     * entries.
     */
    public LinkedHashMap<String, String> getSyncMap(int selfId, boolean isSync, int limit) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("phone", "name").from("contacts_info").whereEquals("user_id", "is_sync").limit().build();
            cursor = query(sql, String.valueOf(selfId), (isSync ? "1" : "0"), String.valueOf(limit));
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return map;
    }

    /**
     * Marks each given phone as synced for selfId inside one transaction, and a phone with no
     * matching row changes nothing. An empty set still commits an empty transaction.
     */
    public void updateSync(int selfId, Set<String> phoneSet) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("contacts_info").set("is_sync").whereEquals("user_id", "phone").build();
            SQLiteStatement statement = getStatement(sql);
            if (statement == null) {
                return;
            }
            try {
                for (String phone : phoneSet) {
                    // Index 1 is the set column is_sync, and indexes 2 and 3 are the where columns
                    // user_id and phone.
                    statement.bindLong(1, 1);
                    statement.bindLong(2, selfId);
                    bindString(statement, 3, phone);
                    statement.executeUpdateDelete();
                }
                setSuccessful();
            } finally {
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Writes sync results back by phone number: for each entry with a positive uid it sets f_uid
     * and is_friend and marks the row both synced and registered.
     */
    public void updateList(int selfId, List<ContactData> list) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("contacts_info").set("f_uid", "is_friend", "is_sync", "is_register").whereEquals("user_id", "phone").build();
            SQLiteStatement statement = getStatement(sql);
            if (statement == null) {
                return;
            }
            try {
                for (ContactData friend : list) {
                    // Entries with a uid of 0 or below are skipped, so their rows keep their old
                    // values. For example, a list with uids 12, 0 and 7 updates only the phones of
                    // the first and third entries.
                    if (friend.getFuid() > 0) {
                        statement.bindLong(1, friend.getFuid());
                        statement.bindLong(2, friend.getFriend());
                        statement.bindLong(3, 1);
                        statement.bindLong(4, 1);
                        statement.bindLong(5, selfId);
                        bindString(statement, 6, friend.getMobile());
                        statement.executeUpdateDelete();
                    }
                }
                // Marked successful only when every update ran, so an exception part way through
                // rolls back the earlier rows as well.
                setSuccessful();
            } finally {
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearCache(int selfId) {
        try {
            openDatabase();
            beginTransaction();
            // Deletes the rows of every user except selfId, which keeps the current user's own
            // contacts.
            String sql = Sql.Builder().delete("contacts_info").whereNotEquals("user_id").build();
            delete(sql, selfId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearAll(int selfId) {
        try {
            openDatabase();
            beginTransaction();
            // Deletes only the rows whose user_id equals selfId.
            String sql = Sql.Builder().delete("contacts_info").whereEquals("user_id").build();
            delete(sql, selfId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            // No where clause, so every contact row of every user is deleted.
            String sql = Sql.Builder().delete("contacts_info").build();
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
