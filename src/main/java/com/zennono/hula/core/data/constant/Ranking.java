/*
 * Holds int codes for ranking boards: the TYPE_ constants pick which board is meant and the
 * SUBCLASS_ constants pick its time window.
 */
package com.zennono.hula.core.data.constant;

public class Ranking {
    public static final int TYPE_ROOM = 1;// 本房排行
    public static final int TYPE_SENT = 2;// 魅力榜的送出
    public static final int TYPE_RECEIVED = 3;// 魅力榜的收到
    public static final int TYPE_GAME_GOLD = 4;// 豪门排行榜
    public static final int TYPE_GAME_VALUE1 = 5;// 魅力排行榜
    public static final int TYPE_GAME_VALUE2 = 6;// 壕气排行榜

    /**
     * Subclass codes reuse the values 1 to 5 that the type codes also use, so a type and a
     * subclass must be kept in separate fields.
     */
    public static final int SUBCLASS_MONTHLY = 1;// 月排行
    public static final int SUBCLASS_WEEKLY = 2;// 周排行
    public static final int SUBCLASS_DAILY = 3;// 日排行
    public static final int SUBCLASS_HOURS_24 = 4;// 24小时
    public static final int SUBCLASS_HOURS_168 = 5;// 168小时
}
