/*
 * Lists the members of the group named by group_id, with a search filter and a side index bar that
 * jumps to a label's position. The adapter is filled from the group on create; checkList then
 * passes the adapter's temp list to the user repository and reloads the list only if that reports
 * success. The activity is registered with EventBus from onCreate to onDestroy. Cache and user
 * events refresh single members, and a connected broadcast runs checkList again. When a search
 * finds nothing, the empty view shows the keyword, highlighted.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.SlideIndexBar;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatRecordMemberAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索聊天记录
 * 按成员来找
 */
public class ChatRecordMemberActivity extends BaseActivity implements SlideIndexBar.OnIndexChangeListener {
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private LinearLayoutManager mLayoutManager;
    private ChatRecordMemberAdapter mAdapter;
    private EditText mSearchView;
    private String mGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the subscribers below only fire while the
        // activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_record_member_layout);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        checkList();
        initActionBar(true, R.string.search_chat_record_by_member);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mGroupId = getIntent().getStringExtra("group_id");
        } else {
            mGroupId = savedInstanceState.getString("group_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSearchView = findView(R.id.common_search_bar_et);
        mRecyclerView = findView(R.id.chat_record_member_list_rv);
        mEmptyView = findView(R.id.chat_record_member_empty_tv);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        SlideIndexBar indexBar = findView(R.id.chat_record_member_index_bar);
        indexBar.setOnIndexChangeListener(this);
        indexBar.setTextSize(ScreenUtils.dipToPx(this, 12f));
        indexBar.setTextColor(ContextCompat.getColor(this, R.color.colorMajor));
        indexBar.setBackground2(ContextCompat.getColor(this, R.color.black_30));
        indexBar.bind(findView(R.id.view_common_index_tip));
        mSearchView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed key picks one of three cases. A blank key clears the search and
                // shows the full list, and a match shows the filtered list. A miss refreshes the
                // adapter and shows the empty text, without changing the list's visibility.
                String key = mSearchView.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(key)) {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mAdapter.clearSearch();
                    mAdapter.notifyDataSetChanged();
                } else if (mAdapter.search(key)) {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.VISIBLE);
                    setEmptyText(key);
                }
            }
        });
    }

    private void setEmptyText(String keyword) {
        // The keyword is first wrapped by a highlight string from the search module's resources,
        // then put into the empty-result message, which is rendered as HTML.
        String highLight = getString(com.zennono.hula.search.R.string.high_light_text, keyword);
        String source = StringUtils.format(R.string.search_text_result_empty, highLight);
        CompatUtils.setHtml(mEmptyView, source);
    }

    private void initAdapter() {
        mAdapter = new ChatRecordMemberAdapter(this);
        mAdapter.initData(mGroupId);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void checkList() {
        // Only a successful check reloads the list from the group; on failure, the list built by
        // initAdapter stays as it is.
        Cache.getUserRepository().checkList(success -> {
            if (success) {
                mAdapter.refreshList(mGroupId);
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getTempList());
    }

    @Override
    public void onIndexChanged(int index, String label) {
        // Index 0 scrolls straight to the top, posted to the view's queue. Other labels scroll to
        // the adapter's position for that label, and a negative position leaves the list where it
        // is.
        if (index == 0) {
            //顶部，直接scroll到顶部
            mRecyclerView.post(() -> mLayoutManager.scrollToPositionWithOffset(0, 0));
        } else {
            int position = mAdapter.getPosition(label);
            if (position >= 0) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Cache event 501 refreshes the row of the user given by userId.
        if (event.getId() == 501) {
            if (mAdapter != null) {
                int uid = event.getInt("userId");
                mAdapter.refreshItem(mGroupId, uid);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        int id = event.getId();
        // Events 2001 and 2002 update the given member only when the id is positive.
        if (id == 2001 || id == 2002) {
            int uid = event.getInt("userId");
            if (uid > 0) {
                mAdapter.updateItem(mGroupId, uid);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        // Broadcast 401 reruns checkList only when it reports connected as true.
        if (event.getId() == 401) {
            if (event.getBoolean("connected")) {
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
