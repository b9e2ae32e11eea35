package com.zennono.hula.contact.adapter;

import android.content.Context;

/**
 * Lists the uids this account follows; rows and taps are those of the follower list.
 */
public class FollowingListAdapter extends FollowerListAdapter {

    public FollowingListAdapter(Context context) {
        super(context);
    }
}
