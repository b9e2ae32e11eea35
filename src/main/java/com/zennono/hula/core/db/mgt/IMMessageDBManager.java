/*
 * Reads and writes chat message rows in the message_info table, using SQL text built by the Sql
 * builder and run through the inherited DBManager helpers. Each public method opens the database
 * itself and closes it in a finally block, so a caller needs no setup before calling. The writing
 * methods also wrap their statement in beginTransaction and endTransaction. Query arguments are
 * passed by position and must follow the builder's placeholder order: whereEquals values first,
 * then any comparison or LIKE value, then the limit. Each method catches Exception, prints it and
 * returns its default result, so a failure looks like an empty or missing answer.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * 消息数据库管理类
 */

public class IMMessageDBManager extends DBManager {

    /**
     * Private, so the only instance is the one the Holder class creates.
     */
    private IMMessageDBManager() {
    }

    /**
     * Returns the shared instance. The instance is built when Holder is first loaded, which
     * happens on the first call here, and JVM class initialization creates it once even if several
     * threads call at the same moment.
     */
    public static IMMessageDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder for the lazy singleton; nothing loads it until getInstance reads INSTANCE.
     */
    private static class Holder {
        private static final IMMessageDBManager INSTANCE = new IMMessageDBManager();
    }

    /**
     * 插入消息
     *
     * @param user_id 当前用户
     * @param model   模型
     */
    public void insert(int user_id, IMMessage model) {
        // Writes one message for user_id. Seventeen columns are named, and the arguments after sql
        // must stay in the same order because values are matched to placeholders by position. The
        // boolean read flag is stored as 1 or 0. The statement is built with insertOrIgnore, while
        // insertList uses plain insert.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().insertOrIgnore("message_info")
                    .values("mo_id", "user_id",
                            "chat_id", "from_type",
                            "from_user", "to_type",
                            "to_user", "content_type",
                            "content", "url",
                            "extend", "time",
                            "msg_type", "style",
                            "animation",
                            "read", "state")
                    .build();

            insert(sql,
                    model.getMoid(), user_id, model.getChatId(), model.getFromType(),
                    model.getFrom(), model.getToType(), model.getTo(),
                    model.getContentType(),
                    model.getContent(), model.getUrl(),
                    model.getExtend(), model.getTime(),
                    model.getMsgType(), model.getStyle(),
                    model.getAnimation(), model.isRead() ? 1 : 0,
                    model.getState());

        } catch (Exception e) {
            // The failure is only printed, so the caller gets no signal that the row was not
            // written.
            e.printStackTrace();
        } finally {
            // Runs after success or failure, so the transaction and then the connection opened
            // above are ended in either case.
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 批量插入
     *
     * @param user_id 当前用户
     * @param list    消息表
     */
    public void insertList(int user_id, List<IMMessage> list) {
        // Inserts many messages with one compiled statement reused for each element, inside one
        // transaction that is marked successful only after the whole loop finishes. Fifteen
        // columns are named, and style and animation are not among them.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().insert("message_info")
                    .values("mo_id", "user_id",
                            "chat_id", "from_type",
                            "from_user", "to_type",
                            "to_user", "content_type",
                            "content", "url",
                            "extend", "time",
                            "msg_type", "read", "state")
                    .build();

            // getStatement may return null; in that case nothing is inserted and setSuccessful is
            // never reached.
            SQLiteStatement sqLiteStatement = getStatement(sql);
            if (sqLiteStatement != null) {
                try {
                    for (IMMessage message : list) {
                        // Placeholder indexes are 1-based and follow the values() order, from 1
                        // for mo_id up to 15 for state. The String columns go through the
                        // bindString helper and the numeric ones through bindLong directly.
                        bindString(sqLiteStatement, 1, message.getMoid());
                        sqLiteStatement.bindLong(2, user_id);
                        bindString(sqLiteStatement, 3, message.getChatId());
                        sqLiteStatement.bindLong(4, message.getFromType());
                        sqLiteStatement.bindLong(5, message.getFrom());
                        sqLiteStatement.bindLong(6, message.getToType());
                        bindString(sqLiteStatement, 7, message.getTo());
                        sqLiteStatement.bindLong(8, message.getContentType());
                        bindString(sqLiteStatement, 9, message.getContent());
                        bindString(sqLiteStatement, 10, message.getUrl());
                        bindString(sqLiteStatement, 11, message.getExtend());
                        sqLiteStatement.bindLong(12, message.getTime());
                        sqLiteStatement.bindLong(13, message.getMsgType());
                        // The read flag is stored as 1 or 0, which matches the > 0 test used to
                        // read it back in getPage, getLastPage, getNextPage and getItem.
                        sqLiteStatement.bindLong(14, message.isRead() ? 1 : 0);
                        sqLiteStatement.bindLong(15, message.getState());
                        // One row is written per list element. An exception on any element leaves
                        // the loop before setSuccessful is called.
                        sqLiteStatement.executeInsert();
                    }
                    setSuccessful();
                } finally {
                    // Closing the statement runs whether the loop finishes or stops on an
                    // exception; success is marked only when it finishes. An empty list still
                    // commits, with no rows inserted.
                    sqLiteStatement.close();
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
     * 判断是否为存在
     *
     * @param user_id 当前用户
     * @param moid    消息id
     */
    public boolean exists(int user_id, String moid) {
        // Answers whether user_id already has a row with this mo_id. The result stays false if the
        // query fails or returns no cursor.
        boolean exists = false;
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id")
                    .from("message_info")
                    .whereEquals("user_id", "mo_id")
                    .build();

            // Arguments follow the whereEquals order, user_id then mo_id, with the int converted
            // to text as in every query call here.
            cursor = query(sql, String.valueOf(user_id), moid);
            // A null cursor and a cursor with zero rows both leave the result false.
            if (cursor != null && cursor.getCount() > 0)
                exists = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return exists;
    }

    /**
     * 获取消息列表
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     * @param limit   分页最大数量
     * @param body    true 按时间倒序排列，false 按时间正序排列
     */
    public List<String> getMessage(int user_id, String chat_id, int limit, boolean body) {
        // Loads up to limit messages of one chat as JSON strings. The SQL always picks the newest
        // rows by time, and body only decides the order they end up in the list.
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            // limit() adds the last placeholder, so the page size travels as a query argument
            // rather than as part of the SQL text.
            String sql = Sql.Builder().select("mo_id", "from_user",
                    "content_type", "content", "url",
                    "extend", "time")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id")
                    .orderByDesc("time")
                    .limit()
                    .build();

            // Arguments in placeholder order: user_id, chat_id, then the limit value.
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage record = new IMMessage();
                    record.setMoid(cursor.getString(0));
                    record.setFrom(cursor.getInt(1));
                    record.setContentType(cursor.getInt(2));
                    record.setContent(cursor.getString(3));
                    record.setUrl(cursor.getString(4));
                    record.setExtend(cursor.getString(5));
                    record.setTime(cursor.getLong(6));
                    // chat_id is a filter value and not a selected column, so the argument is
                    // copied onto each record. Fields that are not selected are left unset here.
                    record.setChatId(chat_id);
                    // When body is true, the cursor's newest-first order is kept. When it is
                    // false, each row is inserted at the front, which reverses the order. Example:
                    // rows with time 30, 20, 10 give [30, 20, 10] for true and [10, 20, 30] for
                    // false.
                    if (body) {
                        list.add(record.toJsonStr());
                    } else {
                        list.add(0, record.toJsonStr());
                    }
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
     * 获取对应消息类型的记录数量
     *
     * @param user_id  当前用户
     * @param chat_id  会话id
     * @param msg_type 消息专属类型
     */
    public int getCount(int user_id, String chat_id, int msg_type) {
        // Counts the chat's rows with the given msg_type by fetching their mo_id values and taking
        // the cursor's row count. The result is 0 when nothing matches or the query fails.
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id", "msg_type")
                    .build();

            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(msg_type));
            // The count equals the number of matching rows because every one is fetched; the SQL
            // does no counting itself.
            if (cursor != null)
                count = cursor.getCount();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return count;
    }

    /**
     * 清除对应消息类型的记录
     *
     * @param user_id  当前用户
     * @param chat_id  会话id
     * @param msg_type 消息专属类型
     */
    public void clearMessage(int user_id, String chat_id, int msg_type) {
        // Deletes every row of one chat with the given msg_type for user_id.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().delete("message_info")
                    .whereEquals("user_id", "chat_id", "msg_type")
                    .build();

            // Arguments follow the whereEquals order: user_id, chat_id, msg_type.
            delete(sql, user_id, chat_id, String.valueOf(msg_type));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取单聊消息/群聊消息/系统通知列表
     *
     * @param user_id   当前用户
     * @param chat_id   会话id
     * @param from_user 发送者
     * @param limit     分页最大数量
     */
    public List<IMMessage> getList(int user_id, String chat_id, int from_user, int limit) {
        // Returns up to limit messages of one chat sent by from_user, newest first by time.
        List<IMMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id", "from_type",
                    "to_type", "to_user", "content_type", "content",
                    "url", "extend", "time", "msg_type")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id", "from_user")
                    .orderByDesc("time")
                    .limit()
                    .build();

            // Four arguments in placeholder order: the three whereEquals values, then the limit.
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(from_user),
                    String.valueOf(limit));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage record = new IMMessage();
                    record.setMoid(cursor.getString(0));
                    record.setFromType(cursor.getInt(1));
                    record.setToType(cursor.getInt(2));
                    record.setTo(cursor.getString(3));
                    record.setContentType(cursor.getInt(4));
                    record.setContent(cursor.getString(5));
                    record.setUrl(cursor.getString(6));
                    record.setExtend(cursor.getString(7));
                    record.setTime(cursor.getLong(8));
                    record.setMsgType(cursor.getInt(9));
                    // from_user and chat_id are filter values, not selected columns, so the record
                    // takes them from the arguments. read and state are not selected and stay
                    // unset.
                    record.setFrom(from_user);
                    record.setChatId(chat_id);
                    list.add(record);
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
     * 按照时间获取单聊消息/群聊消息/系统通知列表
     *
     * @param user_id   当前用户
     * @param chat_id   会话id
     * @param from_user 发送者
     * @param limit     分页最大数量
     * @param time      时间戳
     */
    public List<IMMessage> getLastList(int user_id, String chat_id, int from_user,
                                       int limit, long time) {
        // Pages backwards with the same filter as getList, keeping only rows whose time is
        // strictly below time. Example: with times 50, 40, 30, 20, limit 2 and time 40, the result
        // is 30 then 20. A row whose time equals the bound is not returned.
        List<IMMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id", "from_type",
                    "to_type", "to_user", "content_type", "content",
                    "url", "extend", "time", "msg_type")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id", "from_user")
                    .andLess("time")
                    .orderByDesc("time")
                    .limit()
                    .build();

            // The andLess value comes after the whereEquals values and before the limit, matching
            // the clause order in the builder chain.
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(from_user),
                    String.valueOf(time), String.valueOf(limit));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage record = new IMMessage();
                    record.setMoid(cursor.getString(0));
                    record.setFromType(cursor.getInt(1));
                    record.setToType(cursor.getInt(2));
                    record.setTo(cursor.getString(3));
                    record.setContentType(cursor.getInt(4));
                    record.setContent(cursor.getString(5));
                    record.setUrl(cursor.getString(6));
                    record.setExtend(cursor.getString(7));
                    record.setTime(cursor.getLong(8));
                    record.setMsgType(cursor.getInt(9));
                    record.setFrom(from_user);
                    record.setChatId(chat_id);
                    list.add(record);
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
     * 获取消息列表供刷新使用
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     * @param limit   分页最大数量
     */
    public List<IMMessage> getPage(int user_id, String chat_id, int limit) {
        // Returns the newest limit rows of one chat with every mapped field, including read and
        // state.
        List<IMMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id", "from_type",
                    "from_user", "to_type", "to_user", "content_type",
                    "content", "url", "extend",
                    "time", "msg_type", "read", "state")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id")
                    .orderByDesc("time")
                    .limit()
                    .build();

            // Three arguments: user_id, chat_id, then the limit.
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(limit));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage record = new IMMessage();
                    record.setMoid(cursor.getString(0));
                    record.setFromType(cursor.getInt(1));
                    record.setFrom(cursor.getInt(2));
                    record.setToType(cursor.getInt(3));
                    record.setTo(cursor.getString(4));
                    record.setContentType(cursor.getInt(5));
                    record.setContent(cursor.getString(6));
                    record.setUrl(cursor.getString(7));
                    record.setExtend(cursor.getString(8));
                    record.setTime(cursor.getLong(9));
                    record.setMsgType(cursor.getInt(10));
                    // The insert methods store read as 1 or 0, and any value above 0 reads back as
                    // true.
                    record.setRead(cursor.getInt(11) > 0);
                    record.setState(cursor.getInt(12));
                    record.setChatId(chat_id);
                    list.add(record);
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
     * 按照时间获取消息列表供刷新使用
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     * @param limit   分页最大数量
     * @param time    时间戳
     */
    public List<IMMessage> getLastPage(int user_id, String chat_id, int limit, long time) {
        // Uses the same columns and mapping as getPage but keeps only rows strictly older than
        // time, newest first. Repeated calls that pass the previous page's oldest time step back
        // through the history.
        List<IMMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id", "from_type",
                    "from_user", "to_type", "to_user", "content_type",
                    "content", "url", "extend",
                    "time", "msg_type", "read", "state")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id")
                    .andLess("time")
                    .orderByDesc("time")
                    .limit()
                    .build();

            // Order is user_id, chat_id, the time bound, then the limit.
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(time), String.valueOf(limit));

            while (cursor.moveToNext()) {
                IMMessage record = new IMMessage();
                record.setMoid(cursor.getString(0));
                record.setFromType(cursor.getInt(1));
                record.setFrom(cursor.getInt(2));
                record.setToType(cursor.getInt(3));
                record.setTo(cursor.getString(4));
                record.setContentType(cursor.getInt(5));
                record.setContent(cursor.getString(6));
                record.setUrl(cursor.getString(7));
                record.setExtend(cursor.getString(8));
                record.setTime(cursor.getLong(9));
                record.setMsgType(cursor.getInt(10));
                record.setRead(cursor.getInt(11) > 0);
                record.setState(cursor.getInt(12));
                record.setChatId(chat_id);
                list.add(record);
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
     * 按照时间获取下一页列表供刷新使用
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     * @param time    时间戳
     */
    public List<IMMessage> getNextPage(int user_id, String chat_id, long time) {
        // Returns every row of the chat newer than time, newest first, with no limit. Example:
        // with times 10, 20, 30 and time 15, the result is 30 then 20.
        List<IMMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id", "from_type",
                    "from_user", "to_type", "to_user", "content_type",
                    "content", "url", "extend",
                    "time", "msg_type", "read", "state")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id")
                    .andGreater("time")
                    .orderByDesc("time")
                    .build();

            // Three arguments: user_id, chat_id, then the strict lower time bound.
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(time));

            while (cursor.moveToNext()) {
                IMMessage record = new IMMessage();
                record.setMoid(cursor.getString(0));
                record.setFromType(cursor.getInt(1));
                record.setFrom(cursor.getInt(2));
                record.setToType(cursor.getInt(3));
                record.setTo(cursor.getString(4));
                record.setContentType(cursor.getInt(5));
                record.setContent(cursor.getString(6));
                record.setUrl(cursor.getString(7));
                record.setExtend(cursor.getString(8));
                record.setTime(cursor.getLong(9));
                record.setMsgType(cursor.getInt(10));
                record.setRead(cursor.getInt(11) > 0);
                record.setState(cursor.getInt(12));
                record.setChatId(chat_id);
                list.add(record);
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
     * 查找消息记录
     *
     * @param user_id 用户id
     * @param moid    消息id
     */
    public IMMessage getItem(int user_id, String moid) {
        // Looks up one message by mo_id for user_id. Returns null when no row matches or the query
        // fails.
        IMMessage record = null;

        Cursor cursor = null;
        try {
            openDatabase();

            // chat_id is selected first, so every column index below is one higher than in
            // getPage.
            String sql = Sql.Builder().select("chat_id", "mo_id",
                    "from_type", "from_user", "to_type",
                    "to_user", "content_type",
                    "content", "url",
                    "extend", "time",
                    "msg_type", "read", "state")
                    .from("message_info")
                    .whereEquals("user_id", "mo_id")
                    .build();

            cursor = query(sql, String.valueOf(user_id), moid);

            // Only the first row is read if more than one matches.
            if (cursor.moveToFirst()) {
                record = new IMMessage();
                record.setChatId(cursor.getString(0));
                record.setMoid(cursor.getString(1));
                record.setFromType(cursor.getInt(2));
                record.setFrom(cursor.getInt(3));
                record.setToType(cursor.getInt(4));
                record.setTo(cursor.getString(5));
                record.setContentType(cursor.getInt(6));
                record.setContent(cursor.getString(7));
                record.setUrl(cursor.getString(8));
                record.setExtend(cursor.getString(9));
                record.setTime(cursor.getLong(10));
                record.setMsgType(cursor.getInt(11));
                record.setRead(cursor.getInt(12) > 0);
                record.setState(cursor.getInt(13));
                // Overwrites the mo_id read from column 1 with the argument. The two are equal
                // because the row was matched on that value.
                record.setMoid(moid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return record;
    }

    /**
     * 查找会话下发送的图片以及视频
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     */
    public List<IMMessage> searchMedia(int user_id, String chat_id) {
        // Lists one chat's rows for user_id whose msg_type, state and content_type pass fixed
        // filters, oldest first by time.
        List<IMMessage> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id", "from_type",
                    "from_user", "to_type", "to_user", "content_type",
                    "content", "url",
                    "extend", "time",
                    "msg_type")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id", "msg_type")
                    .andGreaterEquals("state")
                    .andEqualsOr("content_type", "content_type")
                    .orderByAsc("time")
                    .build();

            // The fixed values fill the placeholders in builder order: 1 for msg_type, 6 for the
            // state lower bound, then 5 and 3 for the two content_type placeholders.
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(1),
                    String.valueOf(6), String.valueOf(5),
                    String.valueOf(3));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage record = new IMMessage();
                    record.setMoid(cursor.getString(0));
                    record.setFromType(cursor.getInt(1));
                    record.setFrom(cursor.getInt(2));
                    record.setToType(cursor.getInt(3));
                    record.setTo(cursor.getString(4));
                    record.setContentType(cursor.getInt(5));
                    record.setContent(cursor.getString(6));
                    record.setUrl(cursor.getString(7));
                    record.setExtend(cursor.getString(8));
                    record.setTime(cursor.getLong(9));
                    record.setMsgType(cursor.getInt(10));
                    record.setChatId(chat_id);
                    list.add(record);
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
     * 查找会话下发送的链接
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     */
    public List<IMMessage> searchLink(int user_id, String chat_id) {
        // Same shape as searchMedia, except that content_type must equal one fixed value instead
        // of either of two.
        List<IMMessage> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id", "from_type",
                    "from_user", "to_type", "to_user", "content_type",
                    "content", "url",
                    "extend", "time",
                    "msg_type")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id", "msg_type",
                            "content_type")
                    .andGreaterEquals("state")
                    .orderByAsc("time")
                    .build();

            // Values in order: msg_type 1, content_type 6, then 6 as the state lower bound. The
            // content_type value comes before the state bound because whereEquals precedes
            // andGreaterEquals in the chain.
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(1),
                    String.valueOf(6), String.valueOf(6));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage record = new IMMessage();
                    record.setMoid(cursor.getString(0));
                    record.setFromType(cursor.getInt(1));
                    record.setFrom(cursor.getInt(2));
                    record.setToType(cursor.getInt(3));
                    record.setTo(cursor.getString(4));
                    record.setContentType(cursor.getInt(5));
                    record.setContent(cursor.getString(6));
                    record.setUrl(cursor.getString(7));
                    record.setExtend(cursor.getString(8));
                    record.setTime(cursor.getLong(9));
                    record.setMsgType(cursor.getInt(10));
                    record.setChatId(chat_id);
                    list.add(record);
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
     * 搜索会话下的文本消息
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     * @param keyword 关键字
     */
    public List<IMMessage> searchText(int user_id, String chat_id, String keyword) {
        // Searches one chat's rows with msg_type 1 and content_type 1 whose content contains
        // keyword, newest first.
        List<IMMessage> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id", "from_type",
                    "from_user", "to_type", "to_user", "content_type",
                    "content", "url",
                    "extend", "time")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id", "msg_type",
                            "content_type")
                    .andLike("content")
                    .orderByDesc("time")
                    .build();

            // keyword is wrapped in % on both sides for a substring match. Any % or _ inside
            // keyword also acts as a LIKE wildcard, and a null keyword becomes the text "%null%"
            // through string concatenation.
            cursor = query(sql, String.valueOf(user_id), chat_id,
                    String.valueOf(1),
                    String.valueOf(1),
                    "%" + keyword + "%");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage record = new IMMessage();
                    record.setMoid(cursor.getString(0));
                    record.setFromType(cursor.getInt(1));
                    record.setFrom(cursor.getInt(2));
                    record.setToType(cursor.getInt(3));
                    record.setTo(cursor.getString(4));
                    record.setContentType(cursor.getInt(5));
                    record.setContent(cursor.getString(6));
                    record.setUrl(cursor.getString(7));
                    record.setExtend(cursor.getString(8));
                    record.setTime(cursor.getLong(9));
                    record.setChatId(chat_id);
                    list.add(record);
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
     * 搜索所有会话下的文本消息
     *
     * @param user_id 当前用户
     * @param keyword 关键字
     */
    public List<IMMessage> searchText(int user_id, String keyword) {
        // Same search across all of user_id's chats. chat_id is selected as column 0, so each
        // record carries the chat it came from, and every later column index is one higher than in
        // the per-chat overload.
        List<IMMessage> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("chat_id", "mo_id",
                    "from_type", "from_user", "to_type", "to_user",
                    "content_type", "content", "url",
                    "extend", "time")
                    .from("message_info")
                    .whereEquals("user_id", "msg_type", "content_type")
                    .andLike("content")
                    .orderByDesc("time")
                    .build();

            // Arguments: user_id, msg_type 1, content_type 1, then the LIKE pattern.
            cursor = query(sql, String.valueOf(user_id),
                    String.valueOf(1),
                    String.valueOf(1),
                    "%" + keyword + "%");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage record = new IMMessage();
                    record.setChatId(cursor.getString(0));
                    record.setMoid(cursor.getString(1));
                    record.setFromType(cursor.getInt(2));
                    record.setFrom(cursor.getInt(3));
                    record.setToType(cursor.getInt(4));
                    record.setTo(cursor.getString(5));
                    record.setContentType(cursor.getInt(6));
                    record.setContent(cursor.getString(7));
                    record.setUrl(cursor.getString(8));
                    record.setExtend(cursor.getString(9));
                    record.setTime(cursor.getLong(10));
                    list.add(record);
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
     * 按照类型获取消息的时间戳
     */
    public List<Long> getTimeList(int user_id, String chat_id, int msg_type) {
        // Returns the time of each row in the chat with the given msg_type, oldest first.
        List<Long> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("time")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id", "msg_type")
                    .orderByAsc("time")
                    .build();
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(msg_type));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getLong(0));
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
     * 按时间戳获取消息id
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     * @param time    时间戳
     */
    public String getMoId(int user_id, String chat_id, long time) {
        // Returns the mo_id of the earliest message at or after time. It returns the empty string
        // when there is none or the query fails, whereas getUrl and getLast return null in those
        // cases.
        String moid = "";
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id")
                    .andGreaterEquals("time")
                    .orderByAsc("time")
                    .limit()
                    .build();

            // The literal "1" fills the limit placeholder, so at most one row comes back.
            cursor = query(sql, String.valueOf(user_id), chat_id, String.valueOf(time), "1");
            if (cursor != null && cursor.moveToFirst()) {
                moid = cursor.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return moid;
    }

    /**
     * 查询记录的Url
     *
     * @param user_id 当前用户
     * @param moid    消息id
     */
    public String getUrl(int user_id, String moid) {
        // Returns the url column of one message, or null when no row matches or the query fails.
        String url = null;
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("url")
                    .from("message_info")
                    .whereEquals("user_id", "mo_id")
                    .build();

            cursor = query(sql, String.valueOf(user_id), moid);

            if (cursor != null && cursor.moveToFirst()) {
                url = cursor.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return url;
    }

    /**
     * 获取会话最新一条消息的id
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     */
    public String getLast(int user_id, String chat_id) {
        // Returns the id of the chat's newest message: descending time order with limit "1" keeps
        // only the latest row. Returns null when the chat has no rows.
        String last = null;
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("mo_id")
                    .from("message_info")
                    .whereEquals("user_id", "chat_id")
                    .orderByDesc("time")
                    .limit()
                    .build();

            cursor = query(sql, String.valueOf(user_id), chat_id, "1");

            if (cursor != null && cursor.moveToFirst()) {
                last = cursor.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return last;
    }

    /**
     * 更新消息阅读状态
     *
     * @param user_id 当前用户
     * @param moid    消息id
     * @param read    是否阅读
     */
    public void updateRead(int user_id, String moid, boolean read) {
        // Sets the read flag of one message to 1 or 0.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().update("message_info")
                    .set("read")
                    .whereEquals("user_id", "mo_id")
                    .build();

            // SET values come before WHERE values, matching the SQL text: read, then user_id, then
            // mo_id.
            Object[] params = {read ? 1 : 0, user_id, moid};
            update(sql, params);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 更新消息发送状态
     *
     * @param user_id 当前用户
     * @param moid    消息id
     * @param state   消息状态
     */
    public void updateState(int user_id, String moid, int state) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().update("message_info")
                    .set("state")
                    .whereEquals("user_id", "mo_id")
                    .build();

            // Same ordering rule: the new state, then user_id and mo_id.
            Object[] params = {state, user_id, moid};
            update(sql, params);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 更新媒体消息
     *
     * @param user_id 当前用户
     * @param moid    消息id
     * @param url     媒体地址
     * @param content 媒体内容
     * @param state   消息状态
     */
    public void updateMedia(int user_id, String moid, String url, String content, int state) {
        // Changes three columns of one message in a single statement.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().update("message_info")
                    .set("state", "url", "content")
                    .whereEquals("user_id", "mo_id")
                    .build();

            // The first three values must follow the set() order of state, url, content. Swapping
            // url and content here would store each one in the other's column.
            Object[] params = {state, url, content, user_id, moid};
            update(sql, params);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 更新消息Url
     *
     * @param user_id 当前用户
     * @param moid    消息id
     * @param url     媒体地址
     */
    public void updateUrl(int user_id, String moid, String url) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().update("message_info")
                    .set("url")
                    .whereEquals("user_id", "mo_id")
                    .build();

            // url comes first, then the two WHERE values.
            Object[] params = {url, user_id, moid};
            update(sql, params);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 清除聊天记录
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     */
    public void clearRecord(int user_id, String chat_id) {
        // Deletes every message of one chat for user_id; rows of other chats and other users stay.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().delete("message_info")
                    .whereEquals("user_id", "chat_id")
                    .build();

            delete(sql, user_id, chat_id);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 删除单条消息
     *
     * @param user_id 当前用户
     * @param chat_id 会话id
     * @param moid    消息id
     */
    public void deleteItem(int user_id, String chat_id, String moid) {
        // Removes only rows that match all three of user_id, chat_id and mo_id, so an id given
        // with the wrong chat deletes nothing.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().delete("message_info")
                    .whereEquals("user_id", "chat_id", "mo_id")
                    .build();

            delete(sql, user_id, chat_id, moid);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 清除缓存
     *
     * @param user_id 当前用户
     */
    @Override
    public void clearCache(int user_id) {
        // Deletes the rows of every user except user_id, keeping only the current user's messages.
        // Example: with rows for users 7 and 9, clearCache(7) leaves only user 7's rows.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().delete("message_info")
                    .whereNotEquals("user_id")
                    .build();

            delete(sql, user_id);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 清除用户数据
     *
     * @param user_id 当前用户
     */
    @Override
    public void clearAll(int user_id) {
        // Deletes only user_id's rows, which is the opposite selection to clearCache.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().delete("message_info")
                    .whereEquals("user_id")
                    .build();

            delete(sql, user_id);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 清除所有用户数据
     */
    @Override
    public void clearAll() {
        // The SQL has no WHERE clause, so every row in message_info is deleted and delete receives
        // no arguments.
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder().delete("message_info")
                    .build();

            delete(sql);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
