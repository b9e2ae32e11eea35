package com.zennono.hula.contact.adapter;

import android.content.Context;

/**
 * Search results over the followed users; rows and taps are those of the follower results.
 */
public class FollowingResultAdapter extends FollowerResultAdapter {

    public FollowingResultAdapter(Context context) {
        super(context);
    }
}
