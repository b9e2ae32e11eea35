/*
 * Shows a friend's avatar next to an add-friend control and passes a tap on either one to the chat
 * room adapter. Both child views are looked up once inflation finishes. onClick calls mAdapter
 * with no null check, so setAdapter must run before the first tap. show and hide only switch
 * visibility, and onKeyBack returns true.
 */
package com.zennono.hula.message.chat2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

/**
 * Description: 添加好友View
 */

public class ChatAddFriendView extends LinearLayout implements IChatRoomView, View.OnClickListener {

    private IChatRoomViewAdapter mAdapter;

    private ImageView mAvatarView;

    public ChatAddFriendView(Context context) {
        super(context);
    }

    public ChatAddFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatAddFriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatAddFriendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean onKeyBack() {
        return true;
    }

    public void setAvatar(String imageUrl) {
        // An empty URL leaves whatever image the avatar already shows instead of clearing it.
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.loadNormal(getContext(), imageUrl, mAvatarView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mAvatarView is assigned only here, so setAvatar depends on inflation having finished.
        mAvatarView = findViewById(R.id.chat_room_friend_avatar_iv);
        mAvatarView.setOnClickListener(this);
        findViewById(R.id.chat_room_add_friend_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both children, so the branch is chosen by view id.
        final int id = view.getId();
        if (id == R.id.chat_room_friend_avatar_iv) {
            mAdapter.onFriendAvatarClick();
        } else if (id == R.id.chat_room_add_friend_tv) {
            mAdapter.onAddFriendBtnClick();
        }
    }
}
