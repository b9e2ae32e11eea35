/*
 * Runs a contact picker that lists the user's friends, lets the user pick one or several, and then
 * creates a group chat, adds members to an existing group, or hands the picks back to the caller,
 * depending on the "operation" extra. ListAdapter builds the friend list from the friend database
 * and the user cache and sorts it under letter headers. Picks are kept twice: mResultList holds
 * them in tap order for the horizontal avatar strip, and mStateList holds the same uids sorted so
 * lookups can binary-search. Search rows are rebuilt synchronously on each text change by matching
 * names, nicknames and their pinyin. The menu button starts the server request, and
 * onReceiveResult stores the result locally before navigating or finishing.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.data.FriendItem;
import com.zennono.hula.contact.data.ResultItem;
import com.zennono.hula.contact.data.SearchItem;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateGroupRespData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.SlideIndexBar;
import com.zennono.hula.core.ui.widgets.xview.MRecyclerView;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Implements HttpReceiver for request replies, the index-bar listener for letter jumps and a click
 * listener for the search overlay.
 */
public class SelectContactsActivity extends BaseActivity implements HttpReceiver, SlideIndexBar.OnIndexChangeListener, View.OnClickListener {

    private Handler mHandler;
    private View mResultView;
    private View mContentView;
    private TextView mEmptyView;
    private EditText mSearchEditText;
    private View mSearchLineView;
    private RecyclerView mContactListView, mSearchListView;
    private MRecyclerView mResultListView;
    private LinearLayoutManager mLayoutManager;
    private View mSearchView;
    private TextView mSearchEmptyView;
    /**
     * Chooses what the menu button does in onMenuItemClick and onCreateChatGroup; it also decides
     * whether a header row is shown and whether two uids are preselected.
     */
    private int mOperation;
    /**
     * Friend uid left out of the list entirely when initData builds it.
     */
    private int mHidden;
    private String mGroupId;
    /**
     * Uid read from the "uid" extra; for operation 3 it is marked preselected and is appended to
     * the member list when a group is created.
     */
    private int mUserId;
    /**
     * Draft group built in doCreateGroup and completed with the server gid and icon once request
     * 51 succeeds.
     */
    private ChatGroup mGroup;

    /**
     * Sorted uids that cannot be picked; rows for them show a disabled checkbox and ignore taps,
     * because both click handlers binary-search this list.
     */
    private ArrayList<Integer> mSelectedList;
    /**
     * Member uids of the last request, kept so the reply to request 51 can store them for the new
     * group.
     */
    private ArrayList<Integer> mMemberList;
    /**
     * Current picks in the order they were tapped, shown by ResultAdapter; the last entry is the
     * one a delete key press removes.
     */
    private ArrayList<ResultItem> mResultList;
    /**
     * Same uids as mResultList but kept sorted, so isSelected and removeState can binary-search;
     * both lists must be changed together.
     */
    private List<Integer> mStateList;
    private ListAdapter mListAdapter;
    private ResultAdapter mResultAdapter;
    private SearchAdapter mSearchAdapter;
    /**
     * Armed by a first delete press on an empty search box; while true the last result avatar
     * shows its mask and the next press removes it.
     */
    private boolean mDelete;
    /**
     * Single-pick mode: a tap returns that uid at once and the checkboxes are hidden.
     */
    private boolean mSingle;
    /**
     * Colour used by getSpannable to highlight the matched part of a search result.
     */
    private int mLightColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // getBundle runs before initAdapter and initData because building the list reads
        // mOperation, mHidden and mSelectedList; initData also runs last, once every view and
        // adapter exists.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_contacts_layout);

        initView();
        getBundle(savedInstanceState);
        initAdapter();
        initActionBar(true, R.string.select_contacts);
        createTextMenu(R.string.complete_text);
        showSearchView(false);
        showListEmptyTip();
        showSearchEmptyTip(false);
        initData();
    }

    private void initView() {

        mHandler = new Handler();
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mEmptyView = (TextView) findView(R.id.select_contacts_empty_tv);
        mResultView = findView(R.id.select_contacts_result_ll);
        mResultListView = (MRecyclerView) findView(R.id.select_contacts_result_list_rv);
        mSearchEditText = (EditText) findView(R.id.select_contacts_search_et);
        mSearchLineView = findView(R.id.select_contacts_search_line_view);
        mContentView = findView(R.id.select_contacts_content_fl);
        mContactListView = (RecyclerView) findView(R.id.select_contacts_list_rv);
        SlideIndexBar indexBar = (SlideIndexBar) findView(R.id.select_contacts_index_bar);

        mSearchView = findView(R.id.select_contacts_search_ll);
        mSearchEmptyView = (TextView) findView(R.id.select_contacts_search_empty_tv);
        mSearchListView = (RecyclerView) findView(R.id.select_contacts_search_list_rv);

        indexBar.bind((TextView) findView(R.id.view_common_index_tip));
        indexBar.setTextSize(ScreenUtils.dipToPx(this, 12));
        indexBar.setTextColor(ContextCompat.getColor(this, R.color.colorMajor));
        indexBar.setBackground2(ContextCompat.getColor(this, R.color.black_30));
        indexBar.setOnIndexChangeListener(this);

        mSearchEditText.setOnFocusChangeListener(onSearchFocusChangeListener);
        mSearchEditText.addTextChangedListener(onSearchTextChangedListener);

        mSearchEmptyView.setOnClickListener(this);
        mSearchView.setOnClickListener(this);

        mLightColor = CompatUtils.getColor(this, R.color.colorLightText);

        // Caps the picked-avatar strip at the screen width minus 120 dp, leaving room next to it
        // in the row.
        int width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dipToPx(this, 120);
        mResultListView.setMaxWidth(width);
    }

    private void getBundle(Bundle savedInstanceState) {

        // Both pick lists start empty on every creation; only the preselected uids are carried
        // across a restore.
        mResultList = new ArrayList<>();
        mStateList = new ArrayList<>();

        if (savedInstanceState == null) {
            mOperation = getIntent().getIntExtra("operation", 0);
            mHidden = getIntent().getIntExtra("hidden", 0);
            mSelectedList = getIntent().getIntegerArrayListExtra("selected_list");
            mGroupId = getIntent().getStringExtra("group_id");
            mUserId = getIntent().getIntExtra("uid", 0);
            mSingle = getIntent().getBooleanExtra("is_single", false);
        } else {
            mOperation = savedInstanceState.getInt("operation", 0);
            mHidden = savedInstanceState.getInt("hidden");
            mSelectedList = savedInstanceState.getIntegerArrayList("selected_list");
            mGroupId = savedInstanceState.getString("group_id");
            mUserId = savedInstanceState.getInt("uid", 0);
            mSingle = savedInstanceState.getBoolean("is_single", false);
        }

        // Neither the intent nor the saved state has to provide the list, so an empty one is used
        // and isEnable then marks every friend as pickable.
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<>();
        }

        // For operation 3 the chosen user and the current user are preselected, so neither can be
        // ticked again.
        if (isSingleToGroup()) {
            mSelectedList.add(mUserId);
            mSelectedList.add(AppData.getUid());
        }

        // Sorted once here because isEnable and the item-click handlers look uids up with a binary
        // search.
        Collections.sort(mSelectedList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("uid", mUserId);
        outState.putString("group_id", mGroupId);
        outState.putSerializable("selected_list", mSelectedList);
        outState.putInt("operation", mOperation);
        outState.putInt("hidden", mHidden);
        outState.putBoolean("is_single", mSingle);

        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {

        mListAdapter = new ListAdapter();
        mContactListView.setHasFixedSize(true);
        mContactListView.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(this);
        mContactListView.setLayoutManager(mLayoutManager);
        // Scrolling takes focus from the search box, which makes the focus listener reset the
        // underline colour.
        mContactListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                mSearchEditText.clearFocus();
            }
        });
        mContactListView.setAdapter(mListAdapter);

        mSearchAdapter = new SearchAdapter();
        mSearchListView.setHasFixedSize(true);
        mSearchListView.setItemAnimator(new DefaultItemAnimator());
        mSearchListView.setLayoutManager(new LinearLayoutManager(this));
        mSearchListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                mSearchEditText.clearFocus();
            }
        });
        mSearchListView.setAdapter(mSearchAdapter);

        mResultAdapter = new ResultAdapter();
        // The pick strip scrolls horizontally, with 4 dp spacing between avatars.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        SpacingDecoration spacingDecoration = new SpacingDecoration(ScreenUtils.dipToPx(this, 4), 0);
        mResultListView.addItemDecoration(spacingDecoration);
        mResultListView.setHasFixedSize(true);
        mResultListView.setItemAnimator(new DefaultItemAnimator());
        mResultListView.setLayoutManager(layoutManager);
        mResultListView.setAdapter(mResultAdapter);
    }

    public void initData() {

        mListAdapter.initData();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the uids of placeholder rows to the user repository; when its callback reports true,
     * refreshList fills those rows from the cache and the list is redrawn. Called after each
     * initData and when a connected broadcast arrives.
     */
    void checkList() {

        Cache.getUserRepository().checkList(result -> {
            if (result) {
                mListAdapter.refreshList();
                mListAdapter.notifyDataSetChanged();
            }
        }, mListAdapter.mTempList);
    }

    /**
     * Always shows the list and the pick strip and hides the empty text; no code path shows the
     * empty text.
     */
    private void showListEmptyTip() {

        mEmptyView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mResultView.setVisibility(View.VISIBLE);
    }

    /**
     * The search panel and the contact list take the same place, so one is hidden whenever the
     * other is shown.
     */
    private void showSearchView(boolean show) {

        if (show) {
            mSearchView.setVisibility(View.VISIBLE);
            mContactListView.setVisibility(View.GONE);
        } else {
            mSearchView.setVisibility(View.GONE);
            mContactListView.setVisibility(View.VISIBLE);
        }
    }

    private void showSearchEmptyTip(boolean show) {

        if (show) {
            mSearchEmptyView.setVisibility(View.VISIBLE);
            mSearchListView.setVisibility(View.GONE);
        } else {
            mSearchEmptyView.setVisibility(View.GONE);
            mSearchListView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isSingleToGroup() {

        return mOperation == 3;
    }

    /**
     * Operations 1 and 4 put a header row at the top of the list that opens the group picker.
     */
    private boolean isAddHeader() {

        return mOperation == 1 || mOperation == 4;
    }

    /**
     * Binary search, so it depends on mStateList staying sorted.
     */
    private boolean isSelected(int uid) {

        return GenericUtils.binarySearch(mStateList, uid) >= 0;
    }

    /**
     * Removes the pick at a strip position and its uid from mStateList, then redraws both lists so
     * the row's checkbox clears and the menu hides if nothing is left.
     */
    private void removeResult(int position) {

        ResultItem item = mResultList.get(position);
        mResultList.remove(position);
        removeState(item.getUid());
        mResultAdapter.notifyDataSetChanged();
        mListAdapter.notifyDataSetChanged();
        checkMenuEnable();
    }

    private void removeState(int uid) {

        int index = GenericUtils.binarySearch(mStateList, uid);
        if (index >= 0) {
            mStateList.remove(index);
        }
    }

    /**
     * The menu button is only visible while at least one contact is picked.
     */
    private void checkMenuEnable() {

        setMenuVisible(mResultList.size() > 0);
    }

    /**
     * Toggles a pick: an already picked uid is removed from both lists, otherwise it is appended
     * to mResultList and inserted into mStateList with sortJoin rather than a plain add so the
     * sorted order that binary search needs is kept. Any pending delete mark is cleared first.
     */
    private void setSelected(int uid, String avatar) {

        mDelete = false;

        if (isSelected(uid)) {
            // mResultList is in tap order, not uid order, so it is searched linearly; the loop
            // stops at the first match.
            for (int i = 0, len = mResultList.size(); i < len; i++) {
                ResultItem item = mResultList.get(i);
                if (item.getUid() == uid) {
                    mResultList.remove(item);
                    break;
                }
            }
            removeState(uid);
        } else {
            ResultItem item = new ResultItem(uid, avatar);
            mResultList.add(item);
            GenericUtils.sortJoin(mStateList, uid);
        }

        mResultAdapter.notifyDataSetChanged();
        mListAdapter.notifyDataSetChanged();
        checkMenuEnable();
    }

    /**
     * Clearing the text triggers afterTextChanged with an empty string, which empties the search
     * rows before the panel is hidden here.
     */
    private void cancelSearch() {

        mSearchEditText.setText("");
        mSearchEditText.clearFocus();

        showSearchView(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {

        // Event 401 carrying connected=true retries the placeholder check, so rows that were
        // missing from the cache can be filled in.
        if (event.getId() == 401) {
            if (event.getBoolean("connected")) {
                checkList();
            }
        }
    }

    View.OnFocusChangeListener onSearchFocusChangeListener = (v, hasFocus) -> {

        // Gaining focus hides the "no result" text so the search list is shown; the underline uses
        // the theme colour while focused and the divider colour otherwise.
        if (hasFocus) {
            showSearchEmptyTip(false);
            mSearchLineView.setBackgroundResource(R.color.colorTheme);
        } else {
            mSearchLineView.setBackgroundResource(R.color.colorDivider);
        }
    };

    SimpleTextChangedListener onSearchTextChangedListener = new SimpleTextChangedListener() {

        @Override
        public void afterTextChanged(Editable s) {

            // Text is trimmed, so input made only of spaces is treated like an empty box and
            // closes the search panel.
            String searchText = mSearchEditText.getText().toString().trim();

            if (StringUtils.isNullOrEmpty(searchText)) {
                mSearchAdapter.clearList();
                mSearchAdapter.notifyDataSetChanged();
                showSearchEmptyTip(false);
                showSearchView(false);
            } else {
                showSearchView(true);
                // Typing cancels any pending delete mark; the strip is redrawn below so its mask
                // disappears.
                mDelete = false;
                mSearchAdapter.clearList();
                // Fills the adapter synchronously, so the item count checked right after already
                // reflects this search.
                doSearchFriend(searchText);
                if (mSearchAdapter.getItemCount() > 0) {
                    showSearchEmptyTip(false);
                } else {
                    showSearchEmptyTip(true);
                    setSearchEmptyText(searchText);
                }
                mSearchAdapter.notifyDataSetChanged();
                mResultAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View v) {

        // Tapping the search panel background or its empty text both close the search.
        if (v.getId() == R.id.select_contacts_search_ll) {
            cancelSearch();
        } else if (v.getId() == R.id.select_contacts_search_empty_tv) {
            cancelSearch();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                String searchText = mSearchEditText.getText().toString();
                // The delete key only acts on picks while the search box is empty; otherwise it
                // just edits the text.
                if (StringUtils.isNullOrEmpty(searchText)) {
                    // first delete press marks the last result, second one removes it
                    if (mDelete) {
                        mDelete = false;
                        if (mResultList.size() > 0) {
                            removeResult(mResultList.size() - 1);
                        }
                    } else {
                        mDelete = true;
                        mResultAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // The event is always passed on, so the text field still receives the delete key.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onIndexChanged(int index, String text) {

        // Index 0 scrolls to the very top, posted to the list so it runs after any pending layout;
        // other entries jump to the first row carrying that letter, and an unknown letter does
        // nothing.
        if (index == 0) {
            mContactListView.post(() -> {
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            });
        } else {
            int position = mListAdapter.getGroupPosition(text);
            if (position >= 0) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    /**
     * Only friend rows use this handler, since header and letter rows set no row click listener of
     * this kind.
     */
    public void onFriendItemClick(int position) {

        FriendItem item = mListAdapter.getItem(position);

        // In single mode the tapped uid is returned to the caller right away; otherwise a
        // preselected uid is ignored and any other is toggled.
        if (mSingle) {
            Intent intent = new Intent();
            intent.putExtra("result", item.getUid());
            setResult(RESULT_OK, intent);
            smoothFinish();
        } else if (GenericUtils.binarySearch(mSelectedList, item.getUid()) < 0) {
            setSelected(item.getUid(), item.getAvatar());
        }
    }

    public void onSearchItemClick(int adapterPosition) {

        SearchItem item = mSearchAdapter.getItem(adapterPosition);

        if (mSingle) {
            Intent intent = new Intent();
            intent.putExtra("result", item.getUid());
            setResult(RESULT_OK, intent);
            smoothFinish();
        } else if (GenericUtils.binarySearch(mSelectedList, item.getUid()) < 0) {
            setSelected(item.getUid(), item.getAvatar());
            // After a pick the search is cleared, which closes the search panel and shows the full
            // list again.
            mSearchEditText.setText("");
        }
    }

    /**
     * Matches only friend rows (type 2), skipping the header and letter rows. The text is quoted
     * so characters such as "." or "*" match literally, and the match ignores case. Pinyin
     * matching is only tried when Validator.isLetter accepts the text.
     */
    private void doSearchFriend(String searchText) {

        boolean isLetter = Validator.isLetter(searchText);
        List<FriendItem> list = mListAdapter.mDataList;
        Pattern pattern = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE);

        for (FriendItem item : list) {
            if (item.getType() == 2) {
                findFriend(item, pattern, searchText, isLetter);
            }
        }
    }

    /**
     * Tries four matches in order and adds one search row for the first that hits: display name
     * substring, name pinyin, nickname substring, nickname pinyin. Returning early keeps a friend
     * from appearing twice. For example "li" against the name "Lily" matches at index 0 and
     * highlights the first two characters; a nickname hit keeps the plain name and highlights the
     * nickname, which the row then shows as its second line.
     */
    private void findFriend(FriendItem item, Pattern pattern, String searchText, boolean isLetterSearch) {

        String name = item.getTitle();
        int startIndex;

        if (name != null) {
            startIndex = StringUtils.indexOf(pattern, name);
            if (startIndex >= 0) {
                SearchItem searchItem = new SearchItem();
                searchItem.setUid(item.getUid());
                searchItem.setAvatar(item.getAvatar());
                searchItem.setName(getSpannable(name, startIndex, searchText.length()));
                searchItem.setEnable(item.isEnable());
                mSearchAdapter.addItem(searchItem);
                return;
            } else if (isLetterSearch && item.getTitleX() != null) {
                startIndex = StringUtils.startsWith(item.getTitleX(), searchText.toUpperCase());
                if (startIndex >= 0) {
                    SearchItem searchItem = new SearchItem();
                    searchItem.setUid(item.getUid());
                    searchItem.setAvatar(item.getAvatar());
                    searchItem.setName(getSpannable(name, startIndex, 1));
                    searchItem.setEnable(item.isEnable());
                    mSearchAdapter.addItem(searchItem);
                    return;
                }
            }
        }

        String nick = item.getContent();
        if (nick != null) {
            startIndex = StringUtils.indexOf(pattern, nick);
            if (startIndex >= 0) {
                SearchItem searchItem = new SearchItem();
                searchItem.setUid(item.getUid());
                searchItem.setAvatar(item.getAvatar());
                searchItem.setName(item.getTitle());
                searchItem.setNick(getSpannable(nick, startIndex, searchText.length()));
                searchItem.setEnable(item.isEnable());
                mSearchAdapter.addItem(searchItem);
                return;
            } else if (isLetterSearch && item.getContentX() != null) {
                startIndex = StringUtils.startsWith(item.getContentX(), searchText.toUpperCase());
                if (startIndex >= 0) {
                    SearchItem searchItem = new SearchItem();
                    searchItem.setUid(item.getUid());
                    searchItem.setAvatar(item.getAvatar());
                    searchItem.setName(item.getTitle());
                    searchItem.setNick(getSpannable(nick, startIndex, 1));
                    searchItem.setEnable(item.isEnable());
                    mSearchAdapter.addItem(searchItem);
                }
            }
        }
    }

    /**
     * Colours text from index up to index + length, exclusive at both span edges; for example
     * index 2 and length 3 colour the characters at 2, 3 and 4.
     */
    private SpannableString getSpannable(String text, int index, int length) {

        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(mLightColor), index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * The search text is first wrapped in the highlight string resource, then put into the
     * empty-result message, which is rendered as HTML.
     */
    private void setSearchEmptyText(String searchText) {

        String formatStr = getString(R.string.high_light_text, searchText);
        formatStr = StringUtils.format(R.string.search_text_result_empty, formatStr);
        CompatUtils.setHtml(mSearchEmptyView, formatStr);
    }

    private void doSelectContacts() {

        int len = mResultList.size();
        // Zero picks enables the menu again and asks for a selection. One pick returns its uid as
        // "result".
        // Two or more create a group.
        if (len == 0) {
            setMenuEnabled(true);
            showToast(R.string.please_select_contacts);
        } else if (len == 1) {
            ResultItem item = mResultList.get(0);
            Intent intent = new Intent();
            intent.putExtra("result", item.getUid());
            setResult(RESULT_OK, intent);
            smoothFinish();
        } else {
            doCreateGroup();
        }
    }

    /**
     * 上传到服务器建立群聊 51 请求数据
     */
    private void doCreateGroup() {

        // Zero picks re-enables the menu that onMenuItemClick disabled and asks the user to pick.
        int len = mResultList.size();
        if (len == 0) {
            setMenuEnabled(true);
            showToast(R.string.please_select_contacts);
            return;
        }

        boolean isSingleToGroup = isSingleToGroup();
        mMemberList = new ArrayList<>();

        // Members keep tap order; the current user is put first if not picked, and for operation 3
        // the chosen user is appended.
        for (int i = 0; i < len; i++) {
            ResultItem item = mResultList.get(i);
            mMemberList.add(item.getUid());
        }

        if (!isSelected(AppData.getUid())) {
            mMemberList.add(0, AppData.getUid());
        }

        if (isSingleToGroup && mUserId > 0) {
            mMemberList.add(mUserId);
        }

        // One or two members open a one-to-one chat instead of a group. With [me, 7] the size is
        // 2, the first uid is the current user, so the chat with 7 opens.
        int size = mMemberList.size();
        if (size == 1) {
            Navigation.startChatRoomActivity(this, String.valueOf(mMemberList.get(0).intValue()), 1);
            doFinish();
        } else if (size == 2) {
            int uid = mMemberList.get(0);
            if (uid == AppData.getUid().intValue()) {
                uid = mMemberList.get(1);
            }
            Navigation.startChatRoomActivity(this, String.valueOf(uid), 1);
            doFinish();
        } else {
            // Three or more members create a group: the draft in mGroup holds the generated icon,
            // owner, member count and state 0 until the reply supplies the gid, and a loading
            // dialog stays up until onReceiveResult.
            JSONArray jsonArray = new JSONArray(mMemberList);
            JSONArray icon = AvatarCreator.create(mMemberList);

            mGroup = new ChatGroup();
            mGroup.setIcon(icon.toString());
            mGroup.setOwner(AppData.getUid());
            mGroup.setMemberCount(size);
            mGroup.setState(0);

            showLoadingDialog(R.string.create_chat_group_now);

            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.put("member", jsonArray);
            data.put("icon", icon);
            API.msgApi(this, (byte) 51, data);
        }
    }

    /**
     * 上传到服务器添加成员 52 请求数据
     */
    private void doAddGroupMember() {

        int len = mResultList.size();
        if (len == 0) {
            setMenuEnabled(true);
            showToast(R.string.please_select_contacts);
            return;
        }

        // Only the new picks are sent; the existing members are not listed again.
        mMemberList = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            ResultItem item = mResultList.get(i);
            mMemberList.add(item.getUid());
        }

        showLoadingDialog(R.string.add_now);

        IMGroupDBManager groupDBManager = IMGroupDBManager.getInstance();
        // The stored icon of this group is read for the current user and extended with the new
        // members before sending.
        JSONArray jsonArray = JsonUtils.toJsonArr(groupDBManager.getGroupIcon(AppData.getUid().intValue(), mGroupId));

        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putString("gid", mGroupId);
        data.putList("member", mMemberList);
        data.put("icon", AvatarCreator.add(jsonArray, mMemberList));
        API.msgApi(this, (byte) 52, data);
    }

    @Override
    public void onReceiveResult(int reqId, BaseRespData respData) {

        // Every failure branch re-enables the menu that onMenuItemClick disabled, so the user can
        // try again.
        switch (reqId) {
            case 51:
                if (respData.isSuccess()) {
                    CreateGroupRespData resp = (CreateGroupRespData) respData;
                    if (resp.isResult()) {
                        IMChatDBManager chatDBManager = IMChatDBManager.getInstance();
                        // A chat row for the new group is created only if the current user has
                        // none yet, with type 2 and the current time as its sort key.
                        if (!chatDBManager.exists(AppData.getUid(), resp.getGid())) {
                            Chat chat = new Chat();
                            chat.setChatId(resp.getGid());
                            chat.setChatType(2);
                            chat.setSortKey(System.currentTimeMillis());
                            chat.setState(0);
                            chatDBManager.insertOrUpdate(AppData.getUid(), chat, 0);
                        }
                        if (mGroup != null) {
                            mGroup.setGid(resp.getGid());
                            mGroup.setIcon(resp.getIcon());
                            IMGroupDBManager.getInstance().insertItem(AppData.getUid(), mGroup);
                        }
                        // Uses the member list of the request that produced this reply, which
                        // doCreateGroup left in mMemberList.
                        IMMemberDBManager.getInstance().insertList(AppData.getUid(), resp.getGid(), mMemberList);
                        // Event 1440 is posted with the new chat id and chat type 2, and the
                        // reply's message list is passed to the app's channel handler.
                        IMEvent event = new IMEvent();
                        event.setId(1440);
                        event.put("chatId", resp.getGid());
                        event.put("chatType", 2);
                        EventBus.getDefault().post(event);
                        App.getApp(this).onChannelMessages(false, resp.getList());
                        // Closing the dialog and navigating are delayed by 500 ms; the handler
                        // created in initView runs them on the main thread.
                        mHandler.postDelayed(() -> {
                            dismissLoadingDialog();
                            onCreateChatGroup();
                        }, 500L);
                    } else {
                        setMenuEnabled(true);
                        dismissLoadingDialog();
                        showToast(R.string.operation_failed);
                    }
                } else {
                    setMenuEnabled(true);
                    dismissLoadingDialog();
                    showToast(respData.getDesc());
                }
                break;

            case 52:
                // The loading dialog is closed first here, whatever the outcome.
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    ChatGroupResultRespData resp = (ChatGroupResultRespData) respData;
                    if (resp.isResult()) {
                        String icon = resp.getIcon();
                        // The stored group icon is only replaced when the reply carries a
                        // non-empty one.
                        if (!StringUtils.isEmpty(icon)) {
                            IMGroupDBManager.getInstance().updateGroupIcon(AppData.getUid(), mGroupId, icon);
                        }
                        App.getApp(this).onChannelMessages(false, resp.getList());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        setMenuEnabled(true);
                        showToast(R.string.add_failed);
                    }
                } else {
                    setMenuEnabled(true);
                    showToast(respData.getDesc());
                }
                break;
        }
    }

    /**
     * Operations 1 and 3 open the new group chat; operation 4 returns its gid as "group_id".
     * Operation 2 never sends request 51, and any other operation finishes straight from the menu,
     * so neither needs a case.
     */
    private void onCreateChatGroup() {

        switch (mOperation) {
            case 1:
            case 3:
                Navigation.startChatRoomActivity(this, mGroup.getGid(), 2);
                doFinish();
                break;
            case 4:
                Intent intent = new Intent();
                intent.putExtra("group_id", mGroup.getGid());
                setResult(RESULT_OK, intent);
                smoothFinish();
                break;
        }
    }

    /**
     * The group picker's reply arrives in onActivityResult under request code 185.
     */
    private void onSelectChatGroup() {

        Navigation.startSelectChatGroupActivity(this, 185);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Operation 1 opens the chosen group and this screen stays open. Other operations forward
        // a chosen group and finish; a cancelled pick keeps this screen open.
        switch (requestCode) {
            case 185:
                if (mOperation == 1) {
                    // For operation 1 the result code is not checked: any returned non-empty
                    // "group_id" opens that chat.
                    if (data != null) {
                        String gid = data.getStringExtra("group_id");
                        if (!StringUtils.isEmpty(gid)) {
                            Navigation.startChatRoomActivity(this, gid, 2);
                        }
                    }
                } else if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    silentlyFinish();
                }
                break;
        }
    }

    private void doFinish() {

        setResult(RESULT_OK);
        smoothFinish();
    }

    @Override
    protected void onDestroy() {

        // Matches the register call in onCreate so the destroyed activity receives no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onMenuItemClick() {

        // Disabled first so repeated taps cannot send a second request while one is pending.
        setMenuEnabled(false);

        switch (mOperation) {
            case 1:
            case 3:
                doCreateGroup();
                break;
            case 2:
                doAddGroupMember();
                break;
            case 4:
                doSelectContacts();
                break;
            default:
                doFinish();
                break;
        }
    }

    public class ListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        /**
         * Rows of three types: 0 is the optional header, 1 a letter heading, 2 a friend.
         */
        private List<FriendItem> mDataList;
        /**
         * Uids of friend rows that were not in the user cache yet and are waiting to be filled by
         * refreshList.
         */
        private List<Integer> mTempList;
        /**
         * Number of friends seen per first letter; the first friend with a new letter adds that
         * letter's heading row.
         */
        private Map<String, Integer> mGroupMap;

        ListAdapter() {

            mDataList = new ArrayList<>();
            mTempList = new ArrayList<>();
            mGroupMap = new HashMap<>();
        }

        void initData() {

            // All three collections are cleared so a repeated call rebuilds the list and the
            // letter counts from scratch.
            mGroupMap.clear();
            mDataList.clear();
            mTempList.clear();

            if (isAddHeader()) {
                mDataList.add(new FriendItem(0));
            }

            FriendDBManager dbManager = FriendDBManager.getInstance();
            List<Integer> friendList = dbManager.getFriendList(AppData.getUid());

            for (int friendId : friendList) {
                // Skips the hidden uid and any uid that is zero or negative.
                if (friendId != mHidden && friendId > 0) {
                    FriendItem model = getFriend(friendId, null);
                    if (model == null) {
                        // not cached yet, filled in by refreshList
                        model = new FriendItem();
                        model.setUid(friendId);
                        model.setTemp(true);
                        model.setType(2);
                        model.setEnable(isEnable(model.getUid()));
                        mTempList.add(friendId);
                    }
                    mDataList.add(model);
                }
            }

            sortList();
            checkList();
        }

        void sortList() {

            // The header row sorts before all other rows. Rows with a null letter are ordered by
            // compareNull; different letters are compared with "#" passed to compareValue. Within
            // one letter the heading (type 1) comes before its friends (type 2), and friends are
            // ordered by title. So the letters A, A and B give: header, A heading, two A friends
            // by title, B heading, B friend.
            Collections.sort(mDataList, (lhs, rhs) -> {
                if (lhs.getType() == 0 || rhs.getType() == 0) {
                    return Integer.compare(lhs.getType(), rhs.getType());
                }
                if (lhs.getLetter() == null || rhs.getLetter() == null) {
                    return StringUtils.compareNull(lhs.getLetter(), rhs.getLetter());
                }
                if (!rhs.getLetter().equals(lhs.getLetter())) {
                    return StringUtils.compareValue(lhs.getLetter(), rhs.getLetter(), "#");
                }
                if (lhs.getType() != rhs.getType()) {
                    return Integer.compare(lhs.getType(), rhs.getType());
                }
                return StringUtils.compare(lhs.getTitle(), rhs.getTitle());
            });
        }

        /**
         * Placeholders are updated in place; a heading row for any new letter is collected in
         * tempList and only added after the loop, because adding to mDataList while the for-each
         * loop walks it would throw ConcurrentModificationException.
         */
        void refreshList() {

            List<FriendItem> tempList = new ArrayList<>();

            for (FriendItem model : mDataList) {
                if (model.isTemp()) {
                    FriendItem temp = getFriend(model.getUid(), tempList);
                    if (temp != null) {
                        model.setTemp(false);
                        model.setAvatar(temp.getAvatar());
                        model.setTitle(temp.getTitle());
                        model.setContent(temp.getContent());
                        model.setLetter(temp.getLetter());
                        model.setTitleX(temp.getTitleX());
                        model.setContentX(temp.getContentX());
                        model.setEnable(isEnable(model.getUid()));
                    }
                }
            }

            mDataList.addAll(tempList);
            mTempList.clear();
            sortList();
        }

        FriendItem getItem(int position) {

            return mDataList.get(position);
        }

        /**
         * Returns null when the uid is not in the user cache. Otherwise builds a friend row with
         * its name, nickname and their pinyin, and uses "#" as the letter when no first letter is
         * found. A null tempList adds any new heading directly to mDataList, which initData can do
         * because its loop walks the friend id list instead.
         */
        private FriendItem getFriend(int uid, List<FriendItem> tempList) {

            UserObject friend = Cache.getUserRepository().get(uid);

            if (friend != null) {
                FriendItem model = new FriendItem();
                model.setUid(uid);
                model.setAvatar(friend.getAvatarUrl());
                model.setTitle(Users.getName(friend));
                model.setContent(friend.getNickName());
                model.setTitleX(PinyinUtils.getPinYin(model.getTitle()));
                model.setContentX(PinyinUtils.getPinYin(model.getContent()));

                String letter = model.getFirstLetter();
                if (StringUtils.isEmpty(letter)) {
                    letter = "#";
                }
                model.setLetter(letter);
                model.setType(2);
                model.setEnable(isEnable(model.getUid()));

                // the first friend of a letter also adds its group header
                if (mGroupMap.containsKey(letter)) {
                    int count = mGroupMap.get(letter);
                    mGroupMap.put(letter, ++count);
                } else {
                    mGroupMap.put(letter, 1);
                    if (tempList != null) {
                        tempList.add(new FriendItem(letter, 1));
                    } else {
                        mDataList.add(new FriendItem(letter, 1));
                    }
                }

                return model;
            } else {
                return null;
            }
        }

        /**
         * Returns the first row with the letter; after sorting that is the heading, because
         * headings sort before the friends of the same letter. Gives -1 when no row has it.
         */
        int getGroupPosition(String letter) {

            for (int i = 0, len = mDataList.size(); i < len; i++) {
                FriendItem model = mDataList.get(i);
                if (model.getLetter() != null) {
                    if (model.getLetter().equals(letter)) {
                        return i;
                    }
                }
            }

            return -1;
        }

        /**
         * A friend is pickable unless its uid is in the preselected list.
         */
        private boolean isEnable(int uid) {

            return mSelectedList == null || GenericUtils.binarySearch(mSelectedList, uid) < 0;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;
            BaseViewHolder holder = null;

            // The view type is the row's type field, so the three cases match the three row types.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_contact_header_layout, parent, false);
                    holder = new HeaderViewHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_group_layout, parent, false);
                    holder = new GroupViewHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_contact_layout, parent, false);
                    holder = new FriendViewHolder(view);
                    break;
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {

            return getItem(position).getType();
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {

            holder.bind(mDataList.get(position), position);
        }

        @Override
        public int getItemCount() {

            return mDataList.size();
        }
    }

    class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {

        private List<SearchItem> mDataList;

        SearchAdapter() {

            mDataList = new ArrayList<>();
        }

        /**
         * Only empties the list; the caller must call notifyDataSetChanged.
         */
        void clearList() {

            mDataList.clear();
        }

        void addItem(SearchItem model) {

            mDataList.add(model);
        }

        SearchItem getItem(int position) {

            return mDataList.get(position);
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_contact_layout, parent, false);
            return new SearchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {

            holder.bind(mDataList.get(position));
        }

        @Override
        public int getItemCount() {

            return mDataList.size();
        }
    }

    /**
     * Has no data of its own: it draws the activity's mResultList directly, so every change to
     * that list must be followed by notifyDataSetChanged.
     */
    class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_contact_result_layout, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {

            holder.bind(mResultList.get(position), position);
        }

        @Override
        public int getItemCount() {

            return mResultList.size();
        }
    }

    class HeaderViewHolder extends BaseViewHolder<FriendItem> implements View.OnClickListener {

        private TextView tv;

        HeaderViewHolder(View view) {

            super(view);
            tv = (TextView) view.findViewById(R.id.select_group_item_tv);
            tv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Opens the group picker instead of picking a contact; the header shows only static
            // text, so bind does nothing.
            onSelectChatGroup();
        }

        @Override
        public void bind(FriendItem model, int position) {

        }
    }

    class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView avatar_iv;
        private View mask_view;

        ResultViewHolder(View view) {

            super(view);

            avatar_iv = (ImageView) view.findViewById(R.id.contact_result_item_avatar_iv);
            mask_view = view.findViewById(R.id.contact_result_item_mask_view);
            avatar_iv.setOnClickListener(this);
        }

        public void bind(ResultItem item, int position) {

            ImageLoader.loadNormal(avatar_iv.getContext(), item.getAvatar(), avatar_iv);
            // Only the last avatar can show the mask, and only while a delete press is pending.
            mask_view.setVisibility(isLast(position) && mDelete ? View.VISIBLE : View.GONE);
        }

        private boolean isLast(int position) {

            return position == mResultList.size() - 1;
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // Ignores a tap that arrives while the row is detached or being laid out again, which
            // would otherwise index mResultList with NO_POSITION.
            if (position != RecyclerView.NO_POSITION) {
                removeResult(position);
            }
        }
    }

    class GroupViewHolder extends BaseViewHolder<FriendItem> {

        private TextView tv;

        GroupViewHolder(View view) {

            super(view);
            tv = (TextView) view;
        }

        @Override
        public void bind(FriendItem model, int position) {

            tv.setText(model.getLetter());
        }
    }

    class FriendViewHolder extends BaseViewHolder<FriendItem> implements View.OnClickListener {

        private ImageView check_iv;
        private ImageView avatar_iv;
        private TextView name_tv;

        FriendViewHolder(View view) {

            super(view);

            check_iv = (ImageView) view.findViewById(R.id.select_contact_item_check_iv);
            avatar_iv = (ImageView) view.findViewById(R.id.select_contact_item_avatar_iv);
            name_tv = (TextView) view.findViewById(R.id.select_contact_item_name_tv);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            onFriendItemClick(getAdapterPosition());
        }

        @Override
        public void bind(FriendItem model, int position) {

            // A disabled checkbox wins over the checked state; checkboxes are hidden in single
            // mode, where a tap returns at once.
            if (!model.isEnable()) {
                check_iv.setImageResource(R.drawable.item_checkbox_disabled);
            } else if (isSelected(model.getUid())) {
                check_iv.setImageResource(R.drawable.item_checkbox_checked);
            } else {
                check_iv.setImageResource(R.drawable.item_checkbox_normal);
            }
            check_iv.setVisibility(mSingle ? View.GONE : View.VISIBLE);
            ImageLoader.loadNormal(getContext(), model.getAvatar(), avatar_iv);
            name_tv.setText(model.getTitle());
        }
    }

    class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView check_iv, avatar_iv;
        private TextView name_tv, desc_tv;

        SearchViewHolder(View view) {

            super(view);

            check_iv = (ImageView) view.findViewById(R.id.select_contact_item_check_iv);
            avatar_iv = (ImageView) view.findViewById(R.id.select_contact_item_avatar_iv);
            name_tv = (TextView) view.findViewById(R.id.select_contact_item_name_tv);
            desc_tv = (TextView) view.findViewById(R.id.select_contact_item_desc_tv);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            onSearchItemClick(getAdapterPosition());
        }

        public void bind(SearchItem item) {

            if (!item.isEnable()) {
                check_iv.setImageResource(R.drawable.item_checkbox_disabled);
            } else if (isSelected(item.getUid())) {
                check_iv.setImageResource(R.drawable.item_checkbox_checked);
            } else {
                check_iv.setImageResource(R.drawable.item_checkbox_normal);
            }

            check_iv.setVisibility(mSingle ? View.GONE : View.VISIBLE);
            ImageLoader.loadNormal(avatar_iv.getContext(), item.getAvatar(), avatar_iv);
            name_tv.setText(item.getName());

            // The second line is only shown for rows whose match came from the nickname.
            if (item.getNick() != null) {
                desc_tv.setText(item.getNick());
                desc_tv.setVisibility(View.VISIBLE);
            } else {
                desc_tv.setVisibility(View.GONE);
            }
        }
    }
}
