/*
 * Shows the banner for an ongoing call in the chat room: a collapsed bar with a title, or an
 * expanded panel with a horizontal member list and join and cancel buttons. Tapping the bar
 * expands it and tells the adapter. Cancel collapses it without telling the adapter, and join only
 * tells the adapter. The member rows come from a RecyclerView adapter supplied through
 * setMemberAdapter. hide always resets to the bar, while show resets only when the view was not
 * already visible.
 */
package com.zennono.hula.message.chat2.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

/**
 * Description: 聊天信息视图
 */

public class ChatCallChannelView extends LinearLayout implements IChatRoomView, View.OnClickListener {

    private IChatRoomViewAdapter mAdapter;

    private View mCallBarView;
    private TextView mTitleView;
    private View mMemberView;
    private RecyclerView mRecyclerView;

    public ChatCallChannelView(Context context) {
        super(context);
    }

    public ChatCallChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatCallChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatCallChannelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    public void setMemberAdapter(RecyclerView.Adapter adapter) {
        // mRecyclerView is assigned in onFinishInflate, so this must be called after inflation.
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        mCallBarView.setVisibility(VISIBLE);
        mMemberView.setVisibility(GONE);
    }

    @Override
    public void show() {
        // The guard keeps an expanded member panel open when show is called again while visible.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            mCallBarView.setVisibility(VISIBLE);
            mMemberView.setVisibility(GONE);
        }
    }

    @Override
    public void onStop() {

    }

    public void updateSize(int size) {
        // The member count fills the title's format string, for example 3 into
        // call_chat_room_title.
        mTitleView.setText(StringUtils.format(R.string.call_chat_room_title, size));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCallBarView = findViewById(R.id.chat_room_call_bar_view);
        mTitleView = findViewById(R.id.chat_room_call_title_tv);
        mMemberView = findViewById(R.id.chat_room_call_details_view);
        mRecyclerView = findViewById(R.id.chat_room_call_member_rv);

        mCallBarView.setOnClickListener(this);
        View joinButton = findViewById(R.id.chat_room_call_join_btn);
        View cancelButton = findViewById(R.id.chat_room_call_cancel_btn);
        joinButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Members scroll in one horizontal row. Fixed size means adapter changes do not re-measure
        // the list's own bounds.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Item spacing is 6 dp, converted to pixels for the screen density.
        mRecyclerView.addItemDecoration(new SpacingDecoration(ScreenUtils.dipToPx(getContext(), 6.0f), 0));
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.chat_room_call_bar_view) {
            // Expands locally before notifying the adapter.
            mCallBarView.setVisibility(GONE);
            mMemberView.setVisibility(VISIBLE);
            mAdapter.onCallRoomBarClick();
        } else if (id == R.id.chat_room_call_join_btn) {
            mAdapter.onJoinCallBtnClick();
        } else if (id == R.id.chat_room_call_cancel_btn) {
            // Collapses locally without notifying the adapter.
            mCallBarView.setVisibility(VISIBLE);
            mMemberView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onKeyBack() {
        return true;
    }
}
