/*
 * Provides a search screen over one chat's records. It reads the chat id and type from the
 * launching intent or from saved state, wires up the views, and runs doSearch after every edit of
 * the search box. doSearch switches between three views: the search-type panel when the box is
 * empty, the results list when the adapter's search reports a match, and an empty message quoting
 * the keyword otherwise. The type shortcuts (member, date, picture, link) each open another screen
 * for the same chat with its own request code.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatRecordAdapter;

public class ChatRecordSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditText;
    private LinearLayout mTypeView;
    private TextView mMemberView;
    private TextView mEmptyView;
    private RecyclerView mRecyclerView;
    private ChatRecordAdapter mAdapter;
    /**
     * Passed to the adapter's search and to every shortcut screen; onSaveInstanceState writes it
     * back so it survives recreation.
     */
    private String mChatId;
    /**
     * Only 1 and 2 change the layout (member filter hidden or shown); 0 is used when no extra was
     * given.
     */
    private int mChatType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record_layout);
        // Order matters: getBundle must set mChatType before initSearchType reads it, and initView
        // must find mRecyclerView before initAdapter attaches the adapter.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initSearchType();
        initActionBar(true, R.string.chat_record);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        ImageView homeView = findView(R.id.common_search_home_iv);
        TextView dateView = findView(R.id.chat_search_record_date_tv);
        TextView pictureView = findView(R.id.chat_search_record_picture_tv);
        TextView linkView = findView(R.id.chat_search_record_link_tv);
        mEditText = findView(R.id.common_search_bar_et);
        mTypeView = findView(R.id.chat_search_record_type_ll);
        mMemberView = findView(R.id.chat_search_record_member_tv);
        mEmptyView = findView(R.id.chat_search_record_empty_tv);
        mRecyclerView = findView(R.id.chat_search_record_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMemberView.setOnClickListener(this);
        homeView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        linkView.setOnClickListener(this);
        ViewTools.setViewFlip(homeView);
        // Every edit, including deleting the last character, reruns doSearch, so clearing the box
        // brings the type panel back.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                doSearch();
            }
        });
        mEditText.setOnEditorActionListener((v, actionId, event1) -> {
            KeyboardTools.hideKeyboard(mEditText);
            mEditText.clearFocus();
            // Returning false leaves the action to the editor's default handling after the
            // keyboard is hidden and focus dropped.
            return false;
        });
    }

    private void getBundle(Bundle savedInstanceState) {
        // Null on a first launch, so values come from the intent; after recreation they come from
        // the bundle written by onSaveInstanceState, whose keys must match these.
        if (savedInstanceState == null) {
            mChatId = getIntent().getStringExtra("chat_id");
            mChatType = getIntent().getIntExtra("chat_type", 0);
        } else {
            mChatId = savedInstanceState.getString("chat_id");
            mChatType = savedInstanceState.getInt("chat_type", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("chat_id", mChatId);
        outState.putInt("chat_type", mChatType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_search_home_iv) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.chat_search_record_member_tv) {
            // Each target screen gets its own request code (154 to 157), so a returned result can
            // be told apart by code.
            Navigation.startChatRecordMemberActivity(this, 154, mChatId);
        } else if (id == R.id.chat_search_record_date_tv) {
            Navigation.startChatRecordDateActivity(this, 155, mChatId);
        } else if (id == R.id.chat_search_record_picture_tv) {
            Navigation.startChatRecordMediaActivity(this, 157, mChatId);
        } else if (id == R.id.chat_search_record_link_tv) {
            Navigation.startChatRecordLinkActivity(this, 156, mChatId);
        }
    }

    private void initAdapter() {
        mAdapter = new ChatRecordAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initSearchType() {
        // Any other type value leaves the member view as the layout declares it.
        if (mChatType == 1) {
            mMemberView.setVisibility(View.GONE);
        } else if (mChatType == 2) {
            mMemberView.setVisibility(View.VISIBLE);
        }
    }

    private void doSearch() {
        String keyword = mEditText.getText().toString();
        if (!StringUtils.isNullOrEmpty(keyword)) {
            // A true result from search is taken as matches found and shows the list; false shows
            // the empty message instead. Both branches hide the type panel and notify the adapter.
            if (mAdapter.search(mChatId, keyword)) {
                mTypeView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            } else {
                mTypeView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                setEmptyText(keyword);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty keyword skips the search and the adapter notification; only visibility
            // changes.
            mTypeView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void setEmptyText(String text) {
        // The keyword is first put into the high_light_text string, and that result is put into
        // search_text_result_empty, so a keyword such as "abc" appears wrapped by both resources
        // before the text is set as HTML.
        String result = getString(R.string.high_light_text, text);
        result = StringUtils.format(R.string.search_text_result_empty, result);
        CompatUtils.setHtml(mEmptyView, result);
    }
}
