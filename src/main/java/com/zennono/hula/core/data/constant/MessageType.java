/*
 * Groups int codes for message categories such as chat, broadcast, system and task; the values run
 * from 1 to 8 and then jump to 11, so 9 and 10 are not assigned here.
 */
package com.zennono.hula.core.data.constant;

public class MessageType {
    /**
     * 聊天
     */
    public static final int CHAT = 1;
    /**
     * 首页
     */
    public static final int HOME = 2;
    /**
     * 广播
     */
    public static final int BROADCAST = 3;
    /**
     * 系統消息
     */
    public static final int SYSTEM = 4;
    /**
     * 通讯录
     */
    public static final int CONTACTS = 5;
    /**
     * 游戏
     */
    public static final int GAME = 6;
    /**
     * 圈子动态
     */
    public static final int DYNAMIC = 7;
    /**
     * 邮箱
     */
    public static final int MAIL = 8;

    /**
     * 任务
     */
    public static final int TASK = 11;
}
