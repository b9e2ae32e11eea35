/*
 * Posts event codes based at 1600, and the only code is 1601.
 */
package com.zennono.hula.core.event;

public class PostsEvent extends Event {

    private static final int BASE = 1600;
    public static final int POSTS_INTERACT_UPDATED = BASE + 1;


}
