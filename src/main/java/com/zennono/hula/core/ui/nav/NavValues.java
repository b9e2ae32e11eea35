/*
 * Holds int codes for selection modes, media types, fragment indices, square pages and clip
 * styles. The numbering restarts in each group, so 0, 1 and 2 mean different things depending on
 * which group the receiver compares against. A value is only meaningful inside its own group. Page
 * codes start at 1, while the media and fragment codes start at 0.
 */
package com.zennono.hula.core.ui.nav;

public class NavValues {

    /**
     * 创建语音群
     */
    public static final int CREATE_VOICE_ROOM = 0;

    /**
     * 升级语音群
     */
    public static final int UPGRADE_VOICE_ROOM = 1;

    /**
     * 添加群成员
     */
    public static final int ADD_GROUP_MEMBERS = 2;

    /**
     * 创建私聊群
     */
    public static final int CREATE_CHAT_GROUP = 1;

    /**
     * 单聊转群聊
     */
    public static final int SINGLE_TO_GROUP = 3;

    /**
     * 选择联系人
     */
    public static final int SELECT_CONTACTS = 4;

    /**
     * 全部媒体
     */
    public static final int MEDIA_TYPE_ALL = 0;

    /**
     * 图片
     */
    public static final int MEDIA_TYPE_IMAGES = 1;

    /**
     * 视频
     */
    public static final int MEDIA_TYPE_VIDEOS = 2;

    /**
     * 推荐好友
     */
    public static final int FRAGMENT_RECOMMEND = 0;

    /**
     * 附近的人
     */
    public static final int FRAGMENT_NEARBY = 1;

    /**
     * 最新页面
     */
    public static final int PAGE_NEW_SQUARE = 1;

    /**
     * 热点广场
     */
    public static final int PAGE_HOT_SQUARE = 2;

    /**
     * 媒体广场
     */
    public static final int PAGE_MORE_SQUARE = 3;

    /**
     * 圆角效果
     */
    public static final int CLIP_CIRCLE_STYLE = 2;

    /**
     * 方角效果
     */
    public static final int CLIP_SQUARE_STYLE = 1;
}
