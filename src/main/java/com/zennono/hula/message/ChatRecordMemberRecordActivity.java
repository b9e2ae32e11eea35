/*
 * Shows one group member's chat records, chosen by group_id and uid, in a list that loads more
 * pages as the user scrolls, with pull-to-refresh turned off. initAdapter loads the first page and
 * the member's user info. Each load-more request asks the adapter for the next page on the next
 * frame, and once none is left, load-more is switched off for the rest of the activity. Cache and
 * user events refresh the user info only when they concern this member's uid.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.adapter.ChatMemberRecordAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRecordMemberRecordActivity extends BaseActivity implements XSwipeLoadMoreListener {
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private ChatMemberRecordAdapter mAdapter;
    private String mGroupId;
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_record_member_record_layout);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        checkEmptyText();
        initActionBar(true, R.string.search_chat_record_by_member);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mGroupId = getIntent().getStringExtra("group_id");
            // The uid defaults to 0 when the intent or saved state has none.
            mUserId = getIntent().getIntExtra("uid", 0);
        } else {
            mGroupId = savedInstanceState.getString("group_id");
            mUserId = savedInstanceState.getInt("uid", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSwipeLayout = findView(R.id.swipe_layout);
        mRecyclerView = findView(R.id.chat_record_member_record_list_rv);
        mEmptyView = findView(R.id.chat_record_member_record_empty_tv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        // Overscroll and dragging past the edges are disabled, and content stays locked while
        // swiping. Neither loading nor finishing moves the content, so new pages appear without a
        // jump.
        mSwipeLayout.setOverScrollEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(false);
        mSwipeLayout.setScrollContentOnLoaded(false);
        mSwipeLayout.setFollowContentOnFinished(false);
        mSwipeLayout.setLockContentOnSwiping(true);
        // support the automatic loading more function.
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        // Only load-more is active; refresh is off, and setLoadMoreListener routes each request to
        // onSwipeLoadMore.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setIXFooter();
    }

    private void initAdapter() {
        mAdapter = new ChatMemberRecordAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.initData(mGroupId, mUserId);
        mAdapter.updateUser();
        mAdapter.notifyDataSetChanged();
    }

    private void checkEmptyText() {
        // Checked only once, after the first page; later pages do not change the empty view.
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSwipeLoadMore() {
        // stopLoadMore runs in both branches so the footer always resets; a false from nextPage
        // also disables load-more, so no further requests are made.
        mRecyclerView.post(() -> {
            if (mAdapter.nextPage()) {
                mAdapter.notifyDataSetChanged();
                mSwipeLayout.stopLoadMore();
            } else {
                mSwipeLayout.stopLoadMore();
                mSwipeLayout.setLoadMoreEnabled(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if (event.getId() == 501) {
            int uid = event.getInt("userId");
            // Cache event 501 reloads user info only for the member shown here.
            if (uid == mUserId) {
                mAdapter.updateUser();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        int id = event.getId();
        // Events 2001 and 2002 for other users are ignored.
        if (id == 2001 || id == 2002) {
            int uid = event.getInt("userId");
            if (uid == mUserId) {
                mAdapter.updateUser();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
