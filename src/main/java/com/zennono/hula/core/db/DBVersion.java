/*
 * Lists database schema versions in ascending order, each constant naming the change it
 * introduced. DBHelper opens the database at IM_GROUP_TYPE and passes the stored and current
 * versions to every table's upgrade step.
 */
package com.zennono.hula.core.db;

/**
 * <pre>
 *      desc   : 数据库版本
 * </pre>
 */
public class DBVersion {

    /**
     * 第一个数据库版本
     */
    public static final int FIRST = 1;
    /**
     * 更新通讯录
     */
    public static final int UPDATE_CONTACTS = 2;
    /**
     * 官方账号会话
     */
    public static final int OFFICIAL_SESSION = 3;
    public static final int TOPIC_SUBJECT = 4;
    /**
     * 游戏类型表
     */
    public static final int GAMES_TYPE = 5;
    /**
     * 添加用户赞数
     */
    public static final int USER_HITS = 6;
    /**
     * 任务数据表
     */
    public static final int QUEST_METADATA = 7;
    /**
     * 添加用户黑名单
     */
    public static final int USER_BLACK_LIST = 8;
    /**
     * 添加用户的封面
     */
    public static final int USER_COVER = 9;
    public static final int LOCAL_CACHE = 10;
    public static final int DYNAMIC_ITEMS = 11;
    /**
     * 备注名称
     */
    public static final int USER_REMARK = 12;
    public static final int UPDATE_SUBJECT = 13;
    public static final int UPDATE_CHAT = 14;
    public static final int SIMPLE_CHAT = 15;
    /**
     * The numbers continue without gaps up to 18, and DBHelper passes 18 as its current version. A
     * new version therefore needs the next constant and must also be passed there before it takes
     * effect.
     */
    public static final int NEW_USER_TABLE = 16;
    /**
     * 添加语聊房间列表
     */
    public static final int LIVE_VOICE_ROOM = 17;
    /**
     * 群聊类型
     */
    public static final int IM_GROUP_TYPE = 18;
}
