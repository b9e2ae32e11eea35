/*
 * Stores membership plans in vip_info: insetList writes a batch of Vip rows through one compiled
 * statement inside a transaction, and the readers fetch a single column or a whole Vip by vid, or
 * list the vids. Each method opens the database, runs one statement and closes the cursor and the
 * database in finally, printing any exception instead of throwing. Readers therefore return null,
 * 0 or an empty list both when no row matches and when the query fails. Unlike the tag and theme
 * list readers, none of these filter on v_state.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Vip;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class VipDBManager extends DBManager {

    /**
     * The JVM initializes Holder on the first getInstance call, so INSTANCE is created once,
     * lazily.
     */
    private static class Holder {
        private static final VipDBManager INSTANCE = new VipDBManager();
    }

    VipDBManager() {
    }

    public synchronized static VipDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /***************************** Insert Or Update *******************************/

    /**
     * 添加会员集合
     *
     * @param vipList
     */
    public void insetList(List<Vip> vipList) {
        try {
            openDatabase();
            beginTransaction();

            // Ten columns in values() order map to bind indices 1 to 10, and getItem reads them
            // back at cursor positions 0 to 9, so both must change together.
            SQLiteStatement statement = getStatement(Sql.Builder()
                    .insertOrReplace("vip_info")
                    .values("vid", "v_name", "v_level", "v_permission", "v_price", "v_duration", "v_icon", "v_desc", "v_params", "v_state")
                    .build());
            if (statement != null) {
                try {
                    // Each plan rebinds all ten indices, so the shared statement holds nothing
                    // from the previous plan; a null list throws inside the try and is only
                    // printed.
                    for (Vip vip : vipList) {
                        statement.bindLong(1, vip.getVid());
                        bindString(statement, 2, vip.getName());
                        statement.bindLong(3, vip.getLevel());
                        bindString(statement, 4, vip.getPermission());
                        bindString(statement, 5, vip.getPrice());
                        statement.bindLong(6, vip.getDuration());
                        bindString(statement, 7, vip.getIcon());
                        bindString(statement, 8, vip.getDesc());
                        bindString(statement, 9, vip.getParams());
                        statement.bindLong(10, vip.getState());

                        statement.executeInsert();
                    }
                    // Reached only when every insert ran; an exception on any plan skips it on the
                    // way to endTransaction.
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
     * 获取指定会员的默认权限
     *
     * @param vid
     * @return
     */
    public String getPermission(int vid) {
        String permis = null;
        Cursor cursor = null;
        try {
            openDatabase();

            // vid is passed as text, so 12 becomes "12"; with no matching row the result stays
            // null.
            cursor = query(Sql.Builder()
                    .select("v_permission")
                    .from("vip_info")
                    .whereEquals("vid")
                    .build(), String.valueOf(vid));
            if (cursor != null && cursor.moveToFirst()) {
                permis = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return permis;
    }

    /**
     * 根据会员ID获取会员价格
     *
     * @param vid 会员ID
     * @return 会员价格
     */
    public String getPrice(int vid) {
        String money = null;
        Cursor cursor = null;
        try {
            openDatabase();

            cursor = query(Sql.Builder()
                    .select("v_price")
                    .from("vip_info")
                    .whereEquals("vid")
                    .build(), String.valueOf(vid));
            if (cursor != null && cursor.moveToFirst()) {
                money = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return money;
    }

    /**
     * 根据会员ID获取会员有效期
     *
     * @param vid 会员ID
     * @return 会员有效期
     */
    public int getDuration(int vid) {
        // 0 is the answer for an unknown vid and for a failed query, so callers cannot tell these
        // apart from a stored duration of 0.
        int day = 0;
        Cursor cursor = null;
        try {
            openDatabase();

            cursor = query(Sql.Builder()
                    .select("v_duration")
                    .from("vip_info")
                    .whereEquals("vid")
                    .build(), String.valueOf(vid));
            if (cursor != null && cursor.moveToFirst()) {
                day = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return day;
    }

    /**
     * Builds a full Vip from the first row matching vid, or returns null; v_state is copied as
     * stored, so inactive plans are returned too.
     */
    public Vip getItem(int vid) {
        Vip vip = null;
        Cursor cursor = null;
        try {
            openDatabase();

            cursor = query(Sql.Builder()
                    .select("vid", "v_name", "v_level", "v_permission", "v_price", "v_duration", "v_icon", "v_desc", "v_params", "v_state")
                    .from("vip_info")
                    .whereEquals("vid")
                    .build(), String.valueOf(vid));
            if (cursor != null && cursor.moveToFirst()) {
                vip = new Vip();
                vip.setVid(cursor.getInt(0));
                vip.setName(cursor.getString(1));
                vip.setLevel(cursor.getInt(2));
                vip.setPermission(cursor.getString(3));
                vip.setPrice(cursor.getString(4));
                vip.setDuration(cursor.getInt(5));
                vip.setIcon(cursor.getString(6));
                vip.setDesc(cursor.getString(7));
                vip.setParams(cursor.getString(8));
                vip.setState(cursor.getInt(9));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return vip;
    }

    /**
     * 获取会员ID列表
     *
     * @return 会员ID集合
     */
    public List<Integer> getList() {
        List<Integer> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            // whereGreater with "0" keeps only positive vids, so stored vids 0, 2 and 5 yield [2,
            // 5]; no order clause is given, so the list order is whatever the query returns.
            cursor = query(Sql.Builder()
                    .select("vid")
                    .from("vip_info")
                    .whereGreater("vid")
                    .build(), "0");
            if (cursor != null) {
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

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();

            // Deletes every plan row, with no where clause, inside the transaction opened just
            // before.
            delete(Sql.Builder()
                    .delete("vip_info")
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
