/*
 * Searches the messages of one chat. The chat id and starting keyword come from the launching
 * intent or saved state, the chat type is read from the chat database, and the header shows the
 * contact or group name. initTarget(true) writes the keyword into the search field, whose watcher
 * runs startSearch; this lists a header item and the matching messages, or shows a highlighted
 * no-result message. Tapping a row opens that chat at the matched message, and cache events rerun
 * initTarget(false) to refresh the title.
 */
package com.zennono.hula.search;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.search.adapter.SearchListAdapter;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.target.Searcher;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchChatRecordActivity extends BaseActivity implements SimpleViewListener, View.OnClickListener {

    /**
     * Set once in getBundle and kept across recreation through onSaveInstanceState.
     */
    private String mChatId;
    /**
     * Always looked up from the database rather than saved, so it follows the stored chat even
     * after a restore.
     */
    private int mChatType;
    /**
     * The keyword the screen was opened with; it is not updated as the user types.
     */
    private String mKeyword;

    private SearchListAdapter mAdapter;
    private Searcher mSearcher;

    private ImageView common_search_home_iv;
    private TextView common_search_target_tv;
    private EditText common_search_bar_et;
    private RecyclerView search_result_list_rv;
    private TextView search_result_empty_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search_layout);

        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // Must follow initAdapter, because setting the field text fires the watcher and
        // startSearch uses the adapter and the Searcher.
        initTarget(true);
    }

    private void getBundle(Bundle bundle) {
        // A null bundle means a fresh start, so the intent extras are used; after recreation the
        // saved values win.
        if (bundle == null) {
            mChatId = getIntent().getStringExtra("chat_id");
            mKeyword = getIntent().getStringExtra("keyword");
        } else {
            mChatId = bundle.getString("chat_id");
            mKeyword = bundle.getString("keyword");
        }
        mChatType = IMChatDBManager.getInstance().getChatType(AppData.getUid(), mChatId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the opening keyword, not the field's current text.
        outState.putString("chat_id", mChatId);
        outState.putString("keyword", mKeyword);
        super.onSaveInstanceState(outState);
    }


    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        common_search_home_iv = findView(R.id.common_search_home_iv);
        ViewTools.setViewFlip(common_search_home_iv);
        common_search_target_tv = findView(R.id.common_search_target_tv);
        common_search_bar_et = findView(R.id.common_search_bar_et);

        search_result_list_rv = findView(R.id.search_result_list_rv);
        search_result_empty_tv = findView(R.id.search_result_empty_tv);
        search_result_list_rv.setHasFixedSize(true);
        search_result_list_rv.setItemAnimator(new DefaultItemAnimator());
        search_result_list_rv.setLayoutManager(new LinearLayoutManager(this));

        // Each edit reruns the search over this one chat, clearing and rebuilding the list.
        common_search_bar_et.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                startSearch();
            }
        });

        common_search_bar_et.setOnEditorActionListener((v, actionId, event) -> {
            KeyboardTools.hideKeyboard(common_search_bar_et);
            common_search_bar_et.clearFocus();
            return false;
        });

        // The home icon is the only view wired to onClick, so any click here closes the screen.
        common_search_home_iv.setOnClickListener(this);
    }


    private void initAdapter() {
        mSearcher = new Searcher();
        mSearcher.initContactList();
        mSearcher.initGroupList();
        mSearcher.setLightColor(CompatUtils.getColor(this, R.color.colorLightText));

        mAdapter = new SearchListAdapter(this, this);
        search_result_list_rv.setAdapter(mAdapter);
    }

    private void initTarget(boolean guide) {
        // With an empty chat id nothing is set up: the field stays empty and no initial search
        // runs.
        if (!StringUtils.isEmpty(mChatId)) {
            String title = "";
            if (mChatType == 1) {
                // Direct chats take the title from the user's name and parse the chat id as an
                // integer; a non-numeric id would throw NumberFormatException.
                title = Users.getName(Integer.valueOf(mChatId));
            } else if (mChatType == 2) {
                ChatGroup group = IMGroupDBManager.getInstance().getSimple(AppData.getUid(), mChatId);
                if (group == null) {
                    // A group missing from the database is requested from the repository only
                    // during first setup, and the title stays empty until a later refresh.
                    if (guide) {
                        Cache.getGroupRepository().update(mChatId);
                    }
                } else {
                    // The same guide flag is passed to the group's own update, and the group name
                    // becomes the title.
                    group.update(guide);
                    title = group.getGroupName();
                }
            }
            // Any other chat type still shows the target view, with an empty title.
            common_search_target_tv.setVisibility(View.VISIBLE);
            common_search_target_tv.setText(title);
            // On first setup the field gets mKeyword and, through the watcher, runs the search.
            // Later calls keep what the user typed.
            if (guide) {
                common_search_bar_et.setText(mKeyword);
                common_search_bar_et.setSelection(common_search_bar_et.getText().length());
            }
        }
    }

    private void startSearch() {
        String keyword = common_search_bar_et.getText().toString().trim();
        // Whitespace-only input hides the empty message and shows a cleared list.
        if (StringUtils.isNullOrEmpty(keyword)) {
            showEmptyView(false);

            mAdapter.clearList();
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSearcher != null) {
                mAdapter.clearList();

                // Searches only the messages of mChatId; the count then decides between the list
                // and the empty message.
                List<ViewData> recordList = mSearcher.searchChatRecord(mChatId, keyword);
                int count = recordList.size();
                if (count > 0) {
                    SearchRecordResult result = new SearchRecordResult();
                    result.setChatId(mChatId);
                    result.setChatType(mChatType);
                    // The type 10 header wraps a result that carries only this chat's id and type,
                    // and it sits at position 0 above the matches.
                    mAdapter.addItem(new ViewData(result, 10, ""));

                    // Unlike the main search screen, all matches are added with no count argument.
                    mAdapter.addList(recordList);
                    showEmptyView(false);
                } else {
                    setSearchEmptyText(keyword);
                    showEmptyView(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showEmptyView(boolean show) {
        if (show) {
            search_result_empty_tv.setVisibility(View.VISIBLE);
            search_result_list_rv.setVisibility(View.GONE);
        } else {
            search_result_empty_tv.setVisibility(View.GONE);
            search_result_list_rv.setVisibility(View.VISIBLE);
        }
    }

    private void setSearchEmptyText(String keyword) {
        // The keyword is first placed into the highlight string, which is then placed into the
        // empty-result template and rendered as HTML, so only the keyword part carries the
        // highlight formatting.
        String highLightKey = getString(R.string.high_light_text, keyword);
        String text = StringUtils.format(R.string.search_text_result_empty, highLightKey);
        CompatUtils.setHtml(search_result_empty_tv, text);
    }

    @Override
    public void onAction(int requestId, int position, View view, Object... extra) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        String keyword = common_search_bar_et.getText().toString().trim();
        // The header at position 0 also holds a SearchRecordResult, so the cast holds for it too,
        // though it carries only the chat id and type.
        SearchRecordResult record = (SearchRecordResult) mAdapter.getItem(position).getData();
        Navigation.startChatRoomActivity(SearchChatRecordActivity.this, record.getChatId(),
                record.getChatType(), record.getMoId(), keyword);
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
                // Any positive user id or any non-empty group id triggers a refresh, not only one
                // that matches this chat; initTarget(false) updates the title without touching the
                // field or asking the group repository.
                int userId = event.getInt("userId");
                if (userId > 0) {
                    initTarget(false);
                    // Rebinds the current rows without rerunning the search.
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 503:
                String groupId = event.getString("groupId");
                if (!StringUtils.isEmpty(groupId)) {
                    initTarget(false);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // startSearch checks for null, so a late text change does nothing; onCacheEvent never uses
        // the Searcher.
        mSearcher = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
