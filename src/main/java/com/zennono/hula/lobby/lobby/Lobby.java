/*
 * Holds the constants shared by the lobby adapter and its view holders: group ids used to find and
 * delete blocks, view-type codes, section codes carried as title data, and action codes sent to
 * the listener.
 */
package com.zennono.hula.lobby.lobby;

public class Lobby {

    public static final String ID_HEADER = "header";
    public static final String ID_BANNER = "banner";
    public static final String ID_GAME = "game";

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_GAME = 4;

    /**
     * These codes also serve as the category passed to the game database query, so each value
     * selects the games that fill its section.
     */
    public static final int TITLE_CLASSIC_GAME = 1;
    public static final int TITLE_SOCIAL_GAME = 2;

    public static final int ACTION_USER_HOME_PAGE = 1;
    public static final int ACTION_OPEN_STORE = 2;
    public static final int ACTION_OPEN_BROWSER = 3;
    public static final int ACTION_ENTER_GAME = 4;

}
