/*
 * Reads and writes quest rows in the quest_info table through a single shared instance obtained
 * with getInstance. Every method opens the database first and closes it in a finally block, and
 * the write methods run between beginTransaction and endTransaction, so each call stands alone and
 * needs no setup from the caller. Exceptions are caught and printed, never rethrown: lookups then
 * fall back to null or 0, and writes simply return. The eleven columns are written and read in one
 * fixed order, so the insert bindings and the getItem cursor indexes must change together.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Quest;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class QuestDBManager extends DBManager {

    /**
     * Holds the only instance; the JVM initializes this nested class, and so builds the manager,
     * on the first call to getInstance.
     */
    private static class Holder {
        private static final QuestDBManager INSTANCE = new QuestDBManager();
    }

    public static QuestDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Private so that the instance held by Holder is the only one.
     */
    private QuestDBManager() {
    }

    /**
     * Writes every quest through one prepared statement inside one transaction; an empty list
     * writes nothing but still reaches setSuccessful.
     */
    public void insertList(List<Quest> quests) {
        try {
            openDatabase();
            beginTransaction();
            // With the insert-or-ignore form, a quest that clashes with an existing row on a
            // unique constraint leaves the stored row as it is rather than overwriting it.
            String sql = Sql.Builder().insertOrIgnore("quest_info")
                    .values("qid", "type", "subclass", "game_id", "name", "icon", "des", "params", "reward", "extend", "sort_index")
                    .build();
            SQLiteStatement statement = getStatement(sql);
            // When no statement comes back, nothing is written and setSuccessful is never reached.
            if (statement != null) {
                try {
                    for (Quest quest : quests) {
                        // Placeholders are 1-based and follow the values() column order, so qid is
                        // 1 and sort_index is 11.
                        statement.bindLong(1, quest.getQid());
                        statement.bindLong(2, quest.getType());
                        statement.bindLong(3, quest.getSubclass());
                        statement.bindLong(4, quest.getGameId());
                        bindString(statement, 5, quest.getName());
                        bindString(statement, 6, quest.getIcon());
                        bindString(statement, 7, quest.getDesc());
                        bindString(statement, 8, quest.getParams());
                        bindString(statement, 9, quest.getReward());
                        bindString(statement, 10, quest.getExtend());
                        statement.bindLong(11, quest.getIndex());
                        // The same compiled statement is run again on each pass, and all 11
                        // placeholders are bound again before each run.
                        statement.executeInsert();
                    }
                    // Reached only if every insert ran without throwing; an exception jumps to the
                    // catch and skips this mark.
                    setSuccessful();
                } finally {
                    // Closes the statement before the outer finally ends the transaction and
                    // closes the database.
                    statement.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns the quest whose qid matches, or null when no row matches or the query fails.
     */
    public Quest getItem(int qid) {
        Quest quest = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("qid", "type", "subclass", "game_id", "name", "icon", "des", "params", "reward", "extend", "sort_index")
                    .from("quest_info").whereEquals("qid").build();
            // The int key is passed as a string argument for the single whereEquals placeholder.
            cursor = query(sql, String.valueOf(qid));
            if (cursor != null && cursor.moveToFirst()) {
                quest = new Quest();
                // Cursor indexes are 0-based and mirror the select list, so index 0 is qid and
                // index 10 is sort_index.
                quest.setQid(cursor.getInt(0));
                quest.setType(cursor.getInt(1));
                quest.setSubclass(cursor.getInt(2));
                quest.setGameId(cursor.getInt(3));
                quest.setName(cursor.getString(4));
                quest.setIcon(cursor.getString(5));
                quest.setDesc(cursor.getString(6));
                quest.setParams(cursor.getString(7));
                quest.setReward(cursor.getString(8));
                quest.setExtend(cursor.getString(9));
                quest.setIndex(cursor.getInt(10));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return quest;
    }

    /**
     * Returns 0 both when the qid is absent and when the query throws, so a stored game_id of 0
     * cannot be told apart from a miss.
     */
    public int getGameId(int qid) {
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("game_id")
                    .from("quest_info").whereEquals("qid").build();
            cursor = query(sql, String.valueOf(qid));
            if (cursor != null && cursor.moveToFirst()) {
                // Returning inside try still runs the finally block, so the cursor and the
                // database are closed before the value reaches the caller.
                return cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return 0;
    }

    /**
     * Same lookup as getGameId but for sort_index, with the same 0 fallback for a missing row or a
     * failure.
     */
    public int getIndex(int qid) {
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("sort_index")
                    .from("quest_info").whereEquals("qid").build();
            cursor = query(sql, String.valueOf(qid));
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return 0;
    }

    /**
     * Returns the stored reward text as it is, or null when no row matches or the query fails.
     */
    public String getReward(int qid) {
        String reward = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("reward")
                    .from("quest_info").whereEquals("qid").build();
            cursor = query(sql, String.valueOf(qid));
            if (cursor != null && cursor.moveToFirst()) {
                reward = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return reward;
    }

    /**
     * Deletes every row of quest_info with no condition.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("quest_info").build();
            delete(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

}
