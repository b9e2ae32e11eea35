/*
 * Integer event codes for chat sync, messages and group changes, each offset from a base of 1400
 * so they sit in their own range, separate from PayEvent's 1500 and PostsEvent's 1600. Offsets are
 * grouped by purpose: 0 to 6 cover sync and file transfer, 20 to 32 cover group changes, 40 to 51
 * cover chat state and 60 to 64 cover removals and dismissal. No two constants share an offset.
 */
package com.zennono.hula.core.event;

public class IMEvent extends Event {

    /**
     * Every code here is BASE plus an offset, so changing BASE renumbers them all, and keeping
     * offsets below 100 keeps them clear of PayEvent's range.
     */
    private static final int BASE = 1400;

    /** 开始同步消息 */
    public static final int SYNC_MESSAGE_START = BASE;
    /** 消息同步完毕 */
    public static final int SYNC_MESSAGE_FINISH = BASE + 1;
    /** 同步消息更新 */
    public static final int SYNC_MESSAGE_UPDATE = BASE + 2;
    /** 收到消息 */
    public static final int RECEIVED_CHAT_MESSAGE = BASE + 3;
    /** 发送消息响应 */
    public static final int SEND_MESSAGE_RESPONSE = BASE + 4;
    /** 上传文件响应 */
    public static final int UPLOAD_FILE_RESPONSE = BASE + 5;
    /** 下载文件响应 */
    public static final int DOWNLOAD_FILE_RESPONSE = BASE + 6;
    /** 创建会话成功 */
    public static final int CREATE_CHAT_SUCCESS = BASE + 40;
    /** 内部使用添加会话 */
    public static final int INTERNAL_ADD_CHAT = BASE + 41;
    /** 发送新消息 */
    public static final int POST_NEW_MESSAGE = BASE + 42;
    /** 外部使用添加消息 */
    public static final int EXTERNAL_ADD_MESSAGE = BASE + 43;
    /** 消息已读 */
    public static final int CHAT_MARK_AS_READ = BASE + 44;
    /** 会话置顶变更  */
    public static final int CHAT_TOP_CHANGED = BASE + 45;
    /** 单个会话被删除 */
    public static final int CHAT_ITEM_REMOVED = BASE + 46;

    /** 发送新消息 */
    public static final int SEND_NEW_MESSAGE = BASE + 47;
    /** 刷新红点 */
    public static final int REFRESH_RED_POINT = BASE + 48;
    /** 通话消息已读 */
    public static final int READ_AUDIO_MESSAGE = BASE + 49;
    /** 来电消息已读 */
    public static final int READ_CALLER_MESSAGE = BASE + 50;
    /** 会话背景变更 */
    public static final int CHAT_BACKGROUND_CHANGED = BASE + 51;

    /** 群组变更 */
    public static final int CHAT_GROUP_RENAME = BASE + 20;
    /**
     * The group block is declared out of numeric order, with 22 and 24 further down, so check both
     * places before picking a new offset.
     */
    public static final int CHAT_GROUP_NAME_CHANGED = BASE + 21;
    public static final int CHAT_GROUP_NOTICE_CHANGED = BASE + 23;
    public static final int CHAT_GROUP_OWNER_CHANGED = BASE + 25;
    public static final int CHAT_GROUP_REMOVE_MEMBER = BASE + 26;
    public static final int CHAT_GROUP_ADD_MEMBER = BASE + 27;
    public static final int CHAT_GROUP_MEMBER_ADDED = BASE + 28;
    public static final int CHAT_GROUP_MEMBER_REMOVED = BASE + 29;
    public static final int QUIT_CHAT_GROUP = BASE + 30;

    /**
     * These fill the gaps left above, which means offsets 20 through 32 are all taken.
     */
    public static final int CHAT_GROUP_UPDATE_NOTICE = BASE + 22;
    public static final int CHAT_GROUP_TRANSFER_OWNER = BASE + 24;


    public static final int SHOW_MEMBER_NAME = BASE + 31;

    /** 修改成员的群备注和群昵称 */
    public static final int UPDATE_CHAT_INFO = BASE + 32;
    /** 单个消息被删除 */
    public static final int CHAT_ONE_MESSAGE_REMOVED = BASE + 60;
    /** 多个消息被删除 */
    public static final int CHAT_MESSAGE_LIST_REMOVED = BASE + 61;

    /** 聊天记录清空回调 */
    public static final int CLEAR_CHAT_RECORD = BASE + 62;

    /** 清空所有聊天记录 */
    public static final int CLEAR_All_RECORD = BASE + 63;

    /** 解散群聊 */
    public static final int DISMISS_CHAT_GROUP = BASE + 64;

}
