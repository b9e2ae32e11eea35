/*
 * Shows every member of one group in a five-column grid, with a search box that filters the grid
 * and shows a highlighted "no result" message when nothing matches. The group record is read from
 * the local database for the current user and group id, and it decides the owner flag given to the
 * adapter and the count in the title. After the adapter is filled, the user repository checks the
 * adapter's user list and the grid reloads when that check succeeds. The screen is registered on
 * EventBus from onCreate to onDestroy, and its handlers run on the main thread: cache and user
 * events refresh one member, and a reconnect event runs the check again.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatGroupMemberAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * File Desc  : 看全部群成员
 */

public class ChatGroupMemberActivity extends BaseActivity {

    private String mGroupId; //群Id
    private EditText mSearchEditText;
    private RecyclerView mRecyclerView;//内容视图
    private TextView mEmptyView;
    private ChatGroupMemberAdapter mAdapter;
    private ChatGroup mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so events reach this
        // screen only while it exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_more_member_layout);
        initActionBar(true, R.string.chat_group_member);
        // getBundle must run before initAdapter and setTitle, which read mGroupId and mGroup, and
        // initAdapter must run before checkList, which reads the adapter's user list.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        checkList();
        setTitle();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mGroupId = savedInstanceState.getString("group_id");
        } else {
            mGroupId = getIntent().getStringExtra("group_id");
        }
        // mGroup can be null when the database has no such group; initAdapter and setTitle both
        // allow for that.
        mGroup = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), mGroupId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mSearchEditText = findView(R.id.common_search_bar_et);
        mRecyclerView = findView(R.id.chat_group_more_member_gv);
        mEmptyView = findView(R.id.chat_group_more_member_empty_tv);

        // Five members per row.
        GridLayoutManager layout = new GridLayoutManager(this, 5);
        mRecyclerView.setLayoutManager(layout);
        mRecyclerView.setHasFixedSize(true);
        // An 8dp gap is turned into pixels for the current screen density before it is given to
        // the decoration.
        int space = ScreenUtils.dipToPx(this, 8);
        GridSpaceDecoration decoration = new GridSpaceDecoration(space);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSearchEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is not trimmed here, so input made only of spaces is still sent to
                // search.
                String word = mSearchEditText.getText().toString();
                if (StringUtils.isNullOrEmpty(word)) {
                    mAdapter.clearSearch();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    // When search returns false, the adapter is still redrawn and the empty view
                    // then shows the typed word.
                    if (mAdapter.search(word)) {
                        mEmptyView.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(View.VISIBLE);
                        setEmptyText(word);
                    }
                }
            }
        });

    }

    private void setEmptyText(String word) {
        // The word is first wrapped in the highlight string, then placed into the empty-result
        // string, and the result is rendered as HTML.
        String high = getString(R.string.high_light_text, word);
        final String text = StringUtils.format(R.string.search_text_result_empty, high);
        CompatUtils.setHtml(mEmptyView, text);
    }


    private void initAdapter() {
        mAdapter = new ChatGroupMemberAdapter(this);
        // The owner flag is true only when the group was found and its owner equals the current
        // user id; a missing group gives false.
        mAdapter.initData(mGroupId, mGroup != null && mGroup.getOwner() == AppData.getUid());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setTitle() {
        // Worked example: 12 members gives the title with "(12)" appended; 1 member or a missing
        // group gives 0 or 1 and the plain title.
        int count = mGroup == null ? 0 : mGroup.getMemberCount();
        String title = getString(R.string.chat_group_member);
        title += (count > 1 ? "(" + count + ")" : "");
        setActionbarTitle(title);
    }


    private void checkList() {
        // The adapter reloads the group's members and redraws only if the check reports success;
        // on failure the current grid stays.
        Cache.getUserRepository().checkList(success -> {
            if (success) {
                mAdapter.refreshList(mGroupId);
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getUserList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Event id 501 refreshes the one member named by "userId"; the null check covers an event
        // that arrives before initAdapter has run.
        if (event.getId() == 501) {
            if (mAdapter == null) {
                return;
            }
            int userId = event.getInt("userId");
            mAdapter.refreshItem(mGroupId, userId);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // 用户信息更新
        int id = event.getId();
        // Ids 2001 and 2002 update one member, and only for a positive user id.
        if (id == 2001 || id == 2002) {
            int userId = event.getInt("userId");
            if (userId > 0) {
                mAdapter.updateItem(mGroupId, userId);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        //表示连接事件
        if (event.getId() == 401) {
            boolean connected = event.getBoolean("connected");
            // Only a connected state runs checkList again; a disconnect leaves the grid unchanged.
            if(connected){
                checkList();
            }
        }
    }



    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
