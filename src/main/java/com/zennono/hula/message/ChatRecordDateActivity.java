/*
 * Shows a vertical list whose rows come from ChatRecordDateAdapter. It is loaded for a single chat
 * id, taken from the launching intent or, after recreation, from saved state under "chat_id".
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.adapter.ChatRecordDateAdapter;

/***
 * 按日期查找聊天记录
 */
public class ChatRecordDateActivity extends BaseActivity {
    private String mChatId;
    private ChatRecordDateAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record_date_layout);
        // Must run before initAdapter, because the adapter is loaded with mChatId.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initActionBar(true, R.string.find_chat_record);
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
        mRecyclerView = (RecyclerView) findView(R.id.chat_record_date_list_rv);
        // Fixed size lets RecyclerView skip re-measuring itself when item contents change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new ChatRecordDateAdapter(this);
        // Data is loaded once at creation. This activity does not refresh the adapter afterwards.
        mAdapter.initData(mChatId);
        mRecyclerView.setAdapter(mAdapter);
    }
}
