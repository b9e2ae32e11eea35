/*
 * Lists the link records of one chat and filters them as the user types. Tapping a record enters a
 * game through GameManager using the record's game id, and every activity result is passed to
 * GameManager.exitGame. Three views share the screen: the record list, mLinkView when the chat has
 * no records at all, and mEmptyView with a highlighted keyword when a search matches nothing. The
 * home icon closes the screen with RESULT_CANCELED. The EventBus registration made in onCreate is
 * removed in onDestroy.
 */
package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.message.adapter.ChatRecordLinkAdapter;
import com.zennono.hula.message.item.LinkRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天连接记录
 */
public class ChatRecordLinkActivity extends BaseActivity implements View.OnClickListener, SimpleViewListener {
    private String mChatId;
    private ChatRecordLinkAdapter mAdapter;
    private EditText mInputView;
    private RecyclerView mRecyclerView;
    /**
     * Shows the search-no-result message. mLinkView below is shown only when the unfiltered list
     * is empty.
     */
    private TextView mEmptyView;
    private TextView mLinkView;
    private TextView mTargetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_record_link_layout);
        getBundle(savedInstanceState);
        initView();
        // The adapter must exist before checkContent, which reads its item count.
        initAdapter();
        initTarget();
        checkContent();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mChatId = getIntent().getStringExtra("chat_id");
        }
        else {
            mChatId = savedInstanceState.getString("chat_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("chat_id", mChatId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        ImageView homeView = (ImageView) findView(R.id.common_search_home_iv);
        mTargetView = (TextView) findView(R.id.common_search_target_tv);
        mInputView = (EditText) findView(R.id.common_search_bar_et);
        mRecyclerView = (RecyclerView) findView(R.id.chat_record_link_list_rv);
        mEmptyView = (TextView) findView(R.id.chat_record_link_empty_tv);
        mLinkView = (TextView) findView(R.id.chat_record_link_empty_content_tv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        int spacing = ScreenUtils.dipToPx(this, 3.0F);
        // 3 dp converted to pixels for the screen, used as the spacing between rows.
        mRecyclerView.addItemDecoration(new SpacingDecoration(spacing, 1, false, true));
        homeView.setOnClickListener(this);
        ViewTools.setViewFlip(homeView);
        mInputView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the search, including clearing the field, which restores the
                // full list.
                startSearch();
            }
        });
    }

    private void initTarget() {
        mTargetView.setVisibility(View.VISIBLE);
        mTargetView.setText(R.string.link);
    }

    private void initAdapter() {
        mAdapter = new ChatRecordLinkAdapter(this, this);
        mAdapter.initData(mChatId);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void checkContent() {
        // Runs only at creation. Later searches toggle just the list and mEmptyView through
        // showEmptyView and leave mLinkView as set here.
        if (mAdapter.getItemCount() == 0) {
            mLinkView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
        else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLinkView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void startSearch() {
        String key = mInputView.getText().toString().trim();
        // A blank or whitespace-only keyword clears the filter instead of searching.
        if (StringUtils.isNullOrEmpty(key)) {
            showEmptyView(false);
            mAdapter.clearSearch();
            mAdapter.notifyDataSetChanged();
        }
        else {
            mAdapter.searchKeyword(key);
            mAdapter.notifyDataSetChanged();
            // Checked after searchKeyword, so the count reflects the filtered results.
            if (mAdapter.getItemCount() == 0) {
                showEmptyView(true);
                setSearchEmptyText(key);
            }
            else {
                showEmptyView(false);
            }
        }
    }

    private void setSearchEmptyText(String text) {
        // The keyword is wrapped in the highlight string from the search module and then inserted
        // into the empty message. The result is rendered as HTML.
        String key = getString(com.zennono.hula.search.R.string.high_light_text, text);
        String text2 = StringUtils.format(R.string.search_text_result_empty, key);
        CompatUtils.setHtml(mEmptyView, text2);
    }

    private void showEmptyView(boolean result) {
        if (result) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with its request code, whatever the result code.
        GameManager.exitGame(this, requestCode);
    }

    @Override
    public void onClick(View view) {
        // Only the home icon registers this listener, so any click here means leaving with a
        // cancelled result.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Only event 501 with a positive userId redraws the list.
        if (event.getId() == 501 && event.getInt("userId") > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAction(int action, int position, View view, Object... args) {
        // Whatever the action, the first extra argument is cast to LinkRecord, and its game id
        // opens the game.
        LinkRecord data = (LinkRecord) args[0];
        GameManager.enterGame(this, data.getGameId());
    }
}
