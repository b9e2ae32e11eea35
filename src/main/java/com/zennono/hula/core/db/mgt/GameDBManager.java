/*
 * Caches game descriptions in the games_info table, which these queries never filter by user,
 * through a single shared instance. The reader methods open the database, run one query, map
 * columns onto Game objects by index, and close the cursor and the database in finally. Errors are
 * printed and produce default results. insertList writes a batch with one compiled statement
 * inside one transaction. Because the rows are not tied to a user, clearAll() is the only clear
 * method that removes anything.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Game;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class GameDBManager extends DBManager {

    /**
     * Nested holder class: the instance is built on the first getInstance call, and class
     * initialization runs only once.
     */
    private static class Holder {
        private static final GameDBManager INSTANCE = new GameDBManager();
    }

    public static GameDBManager getInstance() {
        return Holder.INSTANCE;
    }

    private GameDBManager() {

    }

    /**
     * Returns the game_type of the game, or 0 when the game is unknown or the query fails. A
     * stored type of 0 therefore looks the same as a missing game.
     */
    public int getType(int gameId) {
        int ret = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("game_type")
                            .from("games_info")
                            .whereEquals("game_id")
                            .build(),
                    String.valueOf(gameId));
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Returns the name, or the initial empty string when no row matches or the query fails.
     */
    public String getName(int gameId) {
        String ret = "";
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("name")
                            .from("games_info")
                            .whereEquals("game_id")
                            .build(),
                    String.valueOf(gameId));
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Loads one game, or returns null. game_id is not selected, so it is copied from the argument
     * instead.
     */
    public Game getItem(int gameId) {
        Game game = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("name", "icon", "state", "game_type",
                                    "details", "params", "extend")
                            .from("games_info")
                            .whereEquals("game_id")
                            .build(),
                    String.valueOf(gameId));
            if (cursor != null && cursor.moveToFirst()) {
                game = new Game();
                game.setName(cursor.getString(0));
                game.setIcon(cursor.getString(1));
                game.setState(cursor.getInt(2));
                game.setType(cursor.getInt(3));
                game.setDetails(cursor.getString(4));
                game.setParams(cursor.getString(5));
                game.setExtend(cursor.getString(6));
                game.setGameId(gameId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return game;
    }

    /**
     * Returns all games with no ORDER BY, so their order is whatever the query yields.
     */
    public List<Game> getList() {
        List<Game> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("game_id", "name", "icon", "state", "game_type",
                            "details", "params", "extend")
                    .from("games_info")
                    .build());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Game game = new Game();
                    // Indexes here are one higher than in getItem because game_id is the first
                    // selected column.
                    game.setGameId(cursor.getInt(0));
                    game.setName(cursor.getString(1));
                    game.setIcon(cursor.getString(2));
                    game.setState(cursor.getInt(3));
                    game.setType(cursor.getInt(4));
                    game.setDetails(cursor.getString(5));
                    game.setParams(cursor.getString(6));
                    game.setExtend(cursor.getString(7));
                    ret.add(game);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Returns the games of one type, sorted by ascending game_id.
     */
    public List<Game> getList(int type) {
        List<Game> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("game_id", "name", "icon", "state", "game_type",
                                    "details", "params", "extend")
                            .from("games_info")
                            .whereEquals("game_type")
                            .orderByAsc("game_id")
                            .build(),
                    String.valueOf(type));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Game game = new Game();
                    game.setGameId(cursor.getInt(0));
                    game.setName(cursor.getString(1));
                    game.setIcon(cursor.getString(2));
                    game.setState(cursor.getInt(3));
                    game.setType(cursor.getInt(4));
                    game.setDetails(cursor.getString(5));
                    game.setParams(cursor.getString(6));
                    game.setExtend(cursor.getString(7));
                    ret.add(game);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Finds games by state. Only id, name and icon are selected, so the other Game fields keep
     * their defaults.
     */
    public List<Game> searchGame(int state) {
        List<Game> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                            .select("game_id", "name", "icon")
                            .from("games_info")
                            .whereEquals("state")
                            .build(),
                    String.valueOf(state));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Game game = new Game();
                    game.setGameId(cursor.getInt(0));
                    game.setName(cursor.getString(1));
                    game.setIcon(cursor.getString(2));
                    ret.add(game);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Writes a batch of games in one transaction using a plain insert, unlike the insertOrReplace
     * used for friends. If executeInsert throws on any item, setSuccessful is skipped and the
     * error is printed.
     */
    public void insertList(List<Game> items) {
        try {
            openDatabase();
            beginTransaction();

            SQLiteStatement stmt = getStatement(Sql.Builder()
                    .insert("games_info")
                    .values("game_id", "name", "icon", "state", "game_type",
                            "details", "params", "extend")
                    .build());

            if (stmt != null) {
                try {
                    for (Game item : items) {
                        // Positions 1 to 8 match the values column list. Int fields go through
                        // bindLong and text fields through bindString.
                        stmt.bindLong(1, item.getGameId());
                        bindString(stmt, 2, item.getName());
                        bindString(stmt, 3, item.getGameIcon());
                        stmt.bindLong(4, item.getState());
                        stmt.bindLong(5, item.getType());
                        bindString(stmt, 6, item.getDetails());
                        bindString(stmt, 7, item.getParams());
                        bindString(stmt, 8, item.getExtend());
                        stmt.executeInsert();
                    }
                    setSuccessful();
                } finally {
                    stmt.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * These queries store no per-user rows for games, so there is nothing to remove for one user.
     */
    @Override
    public void clearAll(int userId) {

    }

    /**
     * Left empty for the same reason as clearAll(int).
     */
    @Override
    public void clearCache(int userId) {

    }

    /**
     * Empties games_info entirely.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("games_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
