/*
 * Shared section keys, rank kinds, view-type codes and click codes for the voice-room explore
 * list, referenced by its adapters and holders.
 */
package com.zennono.hula.live.voiceLive.list;

public class VoiceRoomExplore {

    public static final String ROOM = "room";
    public static final String TAGS = "tags";
    public static final String TOPS = "tops";

    public static final int RANK_ROOM = 0;
    public static final int RANK_SENT = 1;
    public static final int RANK_GIFT = 2;

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_TOPS = 2;
    public static final int TITLE_TOPS = 1;
    public static final int TITLE_TAGS = 2;
    /**
     * Derived values: TYPE_TAGS is 2 + 1 = 3 and TYPE_ROOM is 4, so the four view types 1 to 4
     * stay distinct.
     */
    public static final int TYPE_TAGS = TITLE_TAGS + 1;
    public static final int TYPE_ROOM = TYPE_TAGS + 1;
    public static final int ON_RANK_LIST_CLICK = 1;
    /**
     * The click codes work out to 1, 2 and 3.
     */
    public static final int ON_TAG_ITEM_CLICK = ON_RANK_LIST_CLICK + 1;
    public static final int ON_ROOM_ITEM_CLICK = ON_TAG_ITEM_CLICK + 1;

}
