/*
 * Constants shared by the post detail list. Group ids tag rows so they can be found and removed
 * together, view types choose each row's layout and holder, and action codes are what holders send
 * to the listener when the user taps.
 */
package com.zennono.hula.lobby.topic;

public class GamePosts {
    public static final String GROUP_CONTENT = "content";
    public static final String GROUP_INTERACT = "interact";
    public static final String GROUP_COMMENT = "comment";

    public static final int VIEW_TYPE_CONTENT = 1;
    public static final int VIEW_TYPE_INTERACT = 2;
    public static final int VIEW_TYPE_COMMENT_TITLE = 3;
    public static final int VIEW_TYPE_COMMENT_CONTENT = 4;
    public static final int VIEW_TYPE_COMMENT_ENDING = 5;

    public static final int ACTION_VIEW_MEDIA = 1;
    public static final int ACTION_LIKE_POSTS = 2;
    public static final int ACTION_HOME_PAGE = 3;
    public static final int ACTION_REPLY_COMMENT = 4;
    public static final int ACTION_COMMENT_MENU = 5;
}
