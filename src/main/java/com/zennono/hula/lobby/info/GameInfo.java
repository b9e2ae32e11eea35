/*
 * Holds the shared integer and string codes for the game info list. View types choose which holder
 * a row uses, and a group name together with a view type identifies rows in the adapter. Action
 * codes tag the events that holders send to the view listener, and option types choose each grid
 * cell's icon and label.
 */
package com.zennono.hula.lobby.info;

public class GameInfo {

    public static final int VIEW_TYPE_HEADER = 1;

    public static final int VIEW_TYPE_OPTIONS = 2;

    public static final int VIEW_TYPE_HOTSPOT = 3;

    public static final int VIEW_TYPE_RECORD = 4;

    public static final int VIEW_TYPE_PLAYER = 5;

    /**
     * The topic title row and the topic post rows share GROUP_TOPIC and differ only by view type.
     */
    public static final int VIEW_TYPE_TITLE = 6;

    public static final int VIEW_TYPE_TOPIC = 7;

    public static final String GROUP_HEADER = "header";

    public static final String GROUP_OPTIONS = "options";

    public static final String GROUP_HOTSPOT = "hotspot";

    public static final String GROUP_RECORD = "record";

    public static final String GROUP_PLAYER = "player";

    public static final String GROUP_TOPIC = "topic";




    /**
     * Each action is sent with its own payload: the option cell position, the post id, the hotspot
     * post, or the player uid.
     */
    public static final int ACTION_GAME_OPTION_ITEM_CLICK = 1;

    public static final int ACTION_GAME_POSTS_ITEM_CLICK = 2;

    public static final int ACTION_GAME_HOTSPOT_ITEM_CLICK = 3;

    public static final int ACTION_GAME_RECORD_ITEM_CLICK = 4;

    public static final int ACTION_GAME_PLAYER_ITEM_CLICK = 5;





    public static final int GAME_OPTION_RECORD = 1;

    public static final int GAME_OPTION_COMMUNITY = 2;

    public static final int GAME_OPTION_STRATEGY = 3;

    public static final int GAME_OPTION_RANKING = 4;

    public static final int GAME_OPTION_QUEST = 5;

    public static final int GAME_OPTION_ACTIVITY = 6;

}
