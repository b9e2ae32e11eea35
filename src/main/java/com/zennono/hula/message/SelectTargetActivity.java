/*
 * Lets the user pick a recent chat, friend or group to receive the item described by a ShareInfo,
 * then sends it through the IM layer. The main list shows a header row that opens a contact picker
 * (request code 129), followed by recent chats. Typing in the search box swaps in a second list
 * built by matching the friend and group targets collected at start-up. Choosing any target loads
 * it into SendToChatDialog and shows a preview, and the dialog's confirm callback builds and sends
 * the messages. The activity listens on EventBus from onCreate to onDestroy: send-state events for
 * the shared id post a 1701 share event and close it, and any other finish posts code -1.
 */
package com.zennono.hula.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameText;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.widgets.SendToChatDialog;
import com.zennono.hula.search.result.SearchGroupResult;
import com.zennono.hula.search.result.SearchUserResult;
import com.zennono.hula.search.target.SearchGroupTarget;
import com.zennono.hula.search.target.SearchUserTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the search overlay and the empty tip, and as the confirm
 * listener of the send dialog. It owns two adapters of the inner TargetListAdapter type, one for
 * the recent-chat list and one for search results.
 */
public class SelectTargetActivity extends BaseActivity implements View.OnClickListener,
        SendToChatDialog.OnChatConfirmListener {

    /**
     * View-type codes stored in each ViewData row; TargetListAdapter.onCreateViewHolder switches
     * on them to pick a layout and holder.
     */
    public class ChatTarget {
        public static final int HEADER = 0;
        public static final int TITLE = 1;
        public static final int CHAT = 2;
        public static final int GROUP = 3;
        public static final int USER = 4;
        public static final int FOLD = 5;
    }

    private View mLineView;
    private EditText mInputView;
    private RecyclerView mListView;

    private View mSearchView;
    private TextView mEmptyView;
    private RecyclerView mResultView;

    /**
     * Highlight colour that getSpannable applies to the matched part of a search result.
     */
    private int mLightColor;

    /**
     * Id of one target left out of every list: compared with chat ids in initData, friend uids in
     * initTarget and refreshUserTarget, and group ids in initTarget.
     */
    private String mHidden;
    private boolean mShowGroup;
    /**
     * Payload being shared; its type decides the dialog preview and which messages onChatConfirm
     * builds. When it is null, no preview is shown and nothing is sent.
     */
    private ShareInfo mShareInfo;

    /**
     * Matches from the latest search. They are cleared whenever the search overlay hides, and the
     * fold row re-inserts them in full when expanded.
     */
    private List<ViewData> mUserResult;
    private List<ViewData> mGroupResult;

    /**
     * Search sources built once in initTarget and matched against on every keystroke. Only the
     * user list is rebuilt later, by refreshUserTarget; groups grow only through addGroupTarget.
     */
    private List<SearchUserTarget> mUserList;
    private List<SearchGroupTarget> mGroupList;

    /**
     * mListAdapter backs the recent-chat list and mSearchAdapter backs the search results; the
     * click handlers read rows from whichever adapter holds that row type.
     */
    private TargetListAdapter mListAdapter;
    private TargetListAdapter mSearchAdapter;

    /**
     * Created once in initView and reused for every target: setTarget is called first, then a
     * message or content, then show.
     */
    private SendToChatDialog mChatDialog;

    /**
     * Friend uids that had no cached user object while targets were being built; checkUserList
     * passes them to the user repository.
     */
    private List<Integer> mTempList;

    /**
     * The order matters: getBundle allocates the lists every later step uses, and initView finds
     * the RecyclerViews that initAdapter configures. initTarget and initData fill the search
     * sources and the main list. The final calls start with the main list visible and the empty
     * tip hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_target_layout);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initTarget();
        initData();
        showSearchView(false);
        showSearchEmptyTip(false);
        initActionBar(true, R.string.select);
    }

    /**
     * Allocates every working list, then reads the share payload, hidden id and group flag. It
     * reads them from the saved state when recreating, and otherwise from the launching intent;
     * both sources use the same three keys.
     */
    private void getBundle(Bundle bundle) {
        mUserResult = new ArrayList<>();
        mGroupResult = new ArrayList<>();
        mUserList = new ArrayList<>();
        mGroupList = new ArrayList<>();
        mTempList = new ArrayList<>();
        if (bundle == null) {
            mShareInfo = ((ShareInfo) getIntent().getSerializableExtra("share_info"));
            mHidden = getIntent().getStringExtra("hidden");
            mShowGroup = getIntent().getBooleanExtra("bool", false);
        } else {
            mShareInfo = ((ShareInfo) bundle.getSerializable("share_info"));
            mHidden = bundle.getString("hidden");
            mShowGroup = bundle.getBoolean("bool", false);
        }
    }

    /**
     * Saves the same keys that getBundle reads, so a recreated activity rebuilds the same lists
     * and keeps the same share payload.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("bool", mShowGroup);
        outState.putString("hidden", mHidden);
        outState.putSerializable("share_info", mShareInfo);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mChatDialog = new SendToChatDialog(this);
        mChatDialog.setListener(this);
        mInputView = ((EditText) findView(R.id.select_chat_search_et));
        mLineView = findView(R.id.select_chat_search_line_view);
        mListView = ((RecyclerView) findView(R.id.select_chat_list_rv));
        mSearchView = findView(R.id.select_chat_search_view);
        mEmptyView = ((TextView) findView(R.id.select_chat_search_empty_tv));
        mResultView = ((RecyclerView) findView(R.id.select_chat_search_list_rv));
        // The focus listener recolours the underline and the text watcher drives the search.
        // Clicking the overlay or the empty tip resets the search through onClick.
        mInputView.setOnFocusChangeListener(mFocusChangeListener);
        mInputView.addTextChangedListener(mTextChangedListener);
        mEmptyView.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mLightColor = CompatUtils.getColor(this, R.color.colorLightText);
    }

    /**
     * Both lists get the same setup. Any scroll state change clears the input focus, which
     * switches the underline back to the divider colour through mFocusChangeListener.
     */
    private void initAdapter() {
        mListAdapter = new TargetListAdapter(this);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mInputView.clearFocus();
            }
        });
        mListView.setAdapter(mListAdapter);

        mSearchAdapter = new TargetListAdapter(this);
        mResultView.setHasFixedSize(true);
        mResultView.setLayoutManager(new LinearLayoutManager(this));
        mResultView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mInputView.clearFocus();
            }
        });
        mResultView.setAdapter(mSearchAdapter);
    }

    /**
     * Rebuilds the main list from scratch, so the header always sits at position 0 and the title
     * at position 1 ahead of the chats. addNewChat relies on this layout to find its insertion
     * point.
     */
    private void initData() {
        mTempList.clear();
        mListAdapter.clearList();
        mListAdapter.addItem(new ViewData("header", ChatTarget.HEADER, null));
        String tip = getString(R.string.recent_chat);
        mListAdapter.addItem(new ViewData(tip, ChatTarget.TITLE, tip));
        List<Chat> chats = IMChatDBManager.getInstance().getChatList(AppData.getUid());
        for (Chat c : chats) {
            // The chat whose id equals mHidden is skipped, so it cannot be picked as a target.
            if (!StringUtils.equals(mHidden, c.getChatId())) {
                mListAdapter.addItem(new ViewData(c, ChatTarget.CHAT, ""));
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the search sources: one SearchUserTarget per cached friend, with pinyin of the
     * display name and nickname stored for letter searches, and one SearchGroupTarget per group
     * chat. Friends missing from the cache go to mTempList and are handed to checkUserList at the
     * end.
     */
    private void initTarget() {
        mTempList.clear();
        mUserList.clear();
        mGroupList.clear();
        List<Integer> friends = FriendDBManager.getInstance().getFriendList(AppData.getUid());
        for (int friend : friends) {
            // The own uid and uids of zero or less are dropped before the hidden-id comparison.
            if (friend != AppData.getUid() && friend > 0) {
                if (!StringUtils.equals(mHidden, Integer.valueOf(friend))) {
                    UserObject friendUser = Cache.getUserRepository().get(Integer.valueOf(friend));
                    if (friendUser != null) {
                        SearchUserTarget user = new SearchUserTarget();
                        user.setUid(friendUser.getUid());
                        user.setAvatar(friendUser.getAvatarUrl());
                        user.setTitle(Users.getName(friendUser));
                        user.setTitleX(PinyinUtils.getPinYin(user.getTitle()));
                        user.setContent(friendUser.getNickName());
                        user.setContentX(PinyinUtils.getPinYin(user.getContent()));
                        mUserList.add(user);
                    } else {
                        mTempList.add(friend);
                    }
                }
            }
        }
        // Group ids come from the chat table. A group that has no row in the group table produces
        // no target.
        List<String> chatGroups = IMChatDBManager.getInstance().getGroupList(AppData.getUid());
        if (chatGroups != null && !chatGroups.isEmpty()) {
            for (String groupId : chatGroups) {
                if (!StringUtils.equals(mHidden, groupId)) {
                    ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), groupId);
                    if (group != null) {
                        group.update(false);
                        addGroupTarget(group);
                    }
                }
            }
        }
        checkUserList();
    }

    /**
     * Inserts the new chat before the first existing CHAT row, or after the header and title when
     * there is none, so it appears at the top of the recent chats.
     */
    private void addNewChat(Chat chat) {
        if (chat != null) {
            List<ViewData> list = mListAdapter.getList();
            int index = list.size();
            int size = list.size();
            // Looks for the first CHAT row. With rows HEADER, TITLE, CHAT a, CHAT b it finds index
            // 2, so the new chat goes in front of a. With only HEADER and TITLE, the index stays
            // at size, 2, and the chat is appended.
            for (int i = 0; i < size; i++) {
                if (list.get(i).getType() == ChatTarget.CHAT) {
                    index = i;
                    break;
                }
            }
            mListAdapter.addItem(index, new ViewData(chat, ChatTarget.CHAT, ""));
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The group name's pinyin is stored here so that findGroupTarget can fall back to it when the
     * typed key is all letters.
     */
    private void addGroupTarget(ChatGroup group) {
        if (group != null) {
            SearchGroupTarget target = new SearchGroupTarget();
            target.setGid(group.getGid());
            target.setAvatar(group.getGroupIcon());
            target.setTitle(group.getGroupName());
            target.setPinyin(PinyinUtils.getPinYin(target.getTitle()));
            mGroupList.add(target);
        }
    }

    /**
     * Rebuilds only mUserList from the friend table, using the same filters as initTarget. Uids
     * still not cached are skipped rather than queued again, and group targets stay as they are.
     */
    private void refreshUserTarget() {
        mTempList.clear();
        mUserList.clear();
        List<Integer> friends = FriendDBManager.getInstance().getFriendList(AppData.getUid());
        for (int friend : friends) {
            if (friend != AppData.getUid() && friend > 0 && !StringUtils.equals(mHidden, Integer.valueOf(friend))) {
                UserObject friendUser = Cache.getUserRepository().get(Integer.valueOf(friend));
                if (friendUser != null) {
                    SearchUserTarget user = new SearchUserTarget();
                    user.setUid(friendUser.getUid());
                    user.setAvatar(friendUser.getAvatarUrl());
                    user.setTitle(Users.getName(friendUser));
                    user.setTitleX(PinyinUtils.getPinYin(user.getTitle()));
                    user.setContent(friendUser.getNickName());
                    user.setContentX(PinyinUtils.getPinYin(user.getContent()));
                    mUserList.add(user);
                }
            }
        }
    }

    /**
     * Asks the user repository to check the uncached uids and reports back through the lambda. On
     * a true result, the friend targets are rebuilt from the now-filled cache and the main list is
     * rebound.
     */
    private void checkUserList() {
        Cache.getUserRepository().checkList(result -> {
            if (result) {
                refreshUserTarget();
                mListAdapter.notifyDataSetChanged();
            }
        }, mTempList);
    }

    /**
     * The underline under the search box takes the theme colour while the box has focus and the
     * divider colour otherwise. Gaining focus also hides the empty tip.
     */
    View.OnFocusChangeListener mFocusChangeListener = (v, hasFocus) -> {
        if (hasFocus) {
            showSearchEmptyTip(false);
            mLineView.setBackgroundResource(R.color.colorTheme);
        } else {
            mLineView.setBackgroundResource(R.color.colorDivider);
        }
    };

    /**
     * Runs a fresh search on every edit. Clearing the text, or leaving only whitespace, resets and
     * hides the overlay. Otherwise the result list is rebuilt, and its item count decides whether
     * the empty tip or the list is shown.
     */
    SimpleTextChangedListener mTextChangedListener = new SimpleTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            String text = mInputView.getText().toString().trim();
            if (StringUtils.isEmpty(text)) {
                mSearchAdapter.clearList();
                mSearchAdapter.notifyDataSetChanged();
                showSearchEmptyTip(false);
                showSearchView(false);
            } else {
                showSearchView(true);
                mSearchAdapter.clearList();
                // When the trimmed key passes Validator.isLetter, the matchers may also try the
                // stored pinyin fields after a plain substring miss.
                boolean flag = Validator.isLetter(text);
                searchTarget(text, flag);
                if (mSearchAdapter.getItemCount() > 0) {
                    showSearchEmptyTip(false);
                } else {
                    showSearchEmptyTip(true);
                    setSearchEmptyText(text);
                }
                mSearchAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Hiding the overlay also drops the last search's matches, so a later fold expansion only ever
     * sees results of the current search.
     */
    private void showSearchView(boolean flag) {
        if (flag) {
            mSearchView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mUserResult.clear();
            mGroupResult.clear();
            mSearchView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void showSearchEmptyTip(boolean flag) {
        if (flag) {
            mEmptyView.setVisibility(View.VISIBLE);
            mResultView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the key into a highlight string resource, then places that into the empty-result
     * template and sets it as HTML, so the typed text is styled inside the message.
     */
    private void setSearchEmptyText(String text) {
        String keyWord = getString(R.string.high_light_text, text);
        String result = StringUtils.format(R.string.search_text_result_empty, keyWord);
        CompatUtils.setHtml(mEmptyView, result);
    }

    /**
     * Collects user matches and group matches, then lays out the result list. The friends title
     * comes first, then users, then the fold row if there is one, then the group title with every
     * group. Because users always sit right after the title at position 0, setFoldExpanding can
     * re-insert them at position 1.
     */
    private void searchTarget(String key, boolean flag) {
        mUserResult.clear();
        mGroupResult.clear();
        // Pattern.quote makes the typed text match literally and case-insensitively, so a key such
        // as "a.b" matches only those three characters and never "axb".
        Pattern pattern = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
        for (SearchUserTarget target : mUserList) {
            findUserTarget(target, pattern, key, flag);
        }
        for (SearchGroupTarget target : mGroupList) {
            findGroupTarget(target, pattern, key, flag);
        }
        int userCount = mUserResult.size();
        int groupCount = mGroupResult.size();
        if (userCount > 0) {
            String title = getString(R.string.friends);
            mSearchAdapter.addItem(new ViewData(title, ChatTarget.TITLE, ""));
            // While groups are also found, only the first three users are shown. With 5 users and
            // 2 groups the count is min(5, 3) = 3; with 5 users and no groups all 5 are shown.
            int count = groupCount > 0 ? Math.min(userCount, 3) : userCount;
            for (int i = 0; i < count; i++) {
                mSearchAdapter.addItem(mUserResult.get(i));
            }
            // The fold row starts collapsed (data false) and is added only when groups follow.
            // With exactly 3 users it is still added, even though nothing is hidden.
            if (userCount >= 3 && groupCount > 0) {
                mSearchAdapter.addItem(new ViewData(false, ChatTarget.FOLD, ""));
            }
        }
        if (groupCount > 0) {
            String title = getString(R.string.chat_group);
            mSearchAdapter.addItem(new ViewData(title, ChatTarget.TITLE, ""));
            mSearchAdapter.addList(mGroupResult);
        }
    }

    /**
     * Tries the display name first and then the nickname, and adds at most one result row for the
     * target. A match on the name highlights it in the result's title. A match on the nickname
     * keeps the plain title and highlights the match in the content line.
     */
    private void findUserTarget(SearchUserTarget target, Pattern pattern, String key, boolean flag) {
        String text = target.getTitle();
        if (text != null) {
            int index = StringUtils.indexOf(pattern, text);
            // The pinyin fallback runs only after a plain miss. The returned value is used as a
            // position in the original name and one character is highlighted there, so a letter
            // key over a non-Latin name marks a single character.
            if (index < 0 && flag && target.getTitleX() != null) {
                index = StringUtils.startsWith(target.getTitleX(), key.toUpperCase());
                if (index >= 0) {
                    SearchUserResult result = new SearchUserResult();
                    result.setUid(target.getUid());
                    result.setTitle(getSpannable(text, index, 1));
                    result.setAvatar(target.getAvatar());
                    mUserResult.add(new ViewData(result, ChatTarget.USER, ""));
                    return;
                }
            }
            // For a plain hit, the highlight covers the key's length from the match. With name
            // "Alice" and key "li", the index is 1 and characters 1 to 3 are coloured.
            if (index >= 0) {
                SearchUserResult result = new SearchUserResult();
                result.setUid(target.getUid());
                result.setTitle(getSpannable(text, index, key.length()));
                result.setAvatar(target.getAvatar());
                mUserResult.add(new ViewData(result, ChatTarget.USER, ""));
                return;
            }
        }
        // The nickname is reached only when the name is null or gave no match.
        text = target.getContent();
        if (text != null) {
            int index = StringUtils.indexOf(pattern, text);
            // Once the nickname's pinyin fallback is tried, the method returns whether or not it
            // found a match, so the plain-hit branch below handles only substring matches.
            if (index < 0 && flag && target.getContentX() != null) {
                index = StringUtils.startsWith(target.getContentX(), key.toUpperCase());
                if (index >= 0) {
                    SearchUserResult result = new SearchUserResult();
                    result.setUid(target.getUid());
                    result.setTitle(target.getTitle());
                    result.setContent(getSpannable(text, index, 1));
                    result.setAvatar(target.getAvatar());
                    mUserResult.add(new ViewData(result, ChatTarget.USER, ""));
                }
                return;
            }
            if (index >= 0) {
                SearchUserResult result = new SearchUserResult();
                result.setUid(target.getUid());
                result.setTitle(target.getTitle());
                result.setContent(getSpannable(text, index, key.length()));
                result.setAvatar(target.getAvatar());
                mUserResult.add(new ViewData(result, ChatTarget.USER, ""));
            }
        }
    }

    /**
     * Same matching as findUserTarget, but with the group name as the only field. After the pinyin
     * fallback is tried, the method returns whether or not it matched.
     */
    private void findGroupTarget(SearchGroupTarget target, Pattern pattern, String key, boolean flag) {
        String text = target.getTitle();
        if (text != null) {
            int index = StringUtils.indexOf(pattern, text);
            if (index < 0 && flag && target.getPinyin() != null) {
                index = StringUtils.startsWith(target.getPinyin(), key.toUpperCase());
                if (index >= 0) {
                    SearchGroupResult result = new SearchGroupResult();
                    result.setGid(target.getGid());
                    result.setTitle(getSpannable(text, index, 1));
                    result.setAvatar(target.getAvatar());
                    mGroupResult.add(new ViewData(result, ChatTarget.GROUP, ""));
                }
                return;
            }
            if (index >= 0) {
                SearchGroupResult result = new SearchGroupResult();
                result.setGid(target.getGid());
                result.setTitle(getSpannable(text, index, key.length()));
                result.setAvatar(target.getAvatar());
                mGroupResult.add(new ViewData(result, ChatTarget.GROUP, ""));
            }
        }
    }

    /**
     * Highlights characters x up to, but not including, x + y. The exclusive flags stop the colour
     * from spreading onto text inserted at either edge.
     */
    private SpannableString getSpannable(String text, int x, int y) {
        SpannableString spannable = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(mLightColor);
        spannable.setSpan(span, x, x + y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Runs on the main thread. Events 501 and 503 rebind both lists, and ChatViewHolder reads
     * names and avatars from the cache on each bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
            case 503:
                mListAdapter.notifyDataSetChanged();
                mSearchAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Runs on the main thread. Event 1440 adds a newly created chat; 1404 and 1405 report send
     * state and close the activity once the shared item's message settles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        switch (event.getId()) {
            case 1440:
                String chatId = event.getString("chatId");
                int type = event.getInt("chatType");
                if (!StringUtils.isEmpty(chatId)) {
                    // A type 2 chat also becomes a group search target. A type 1 chat is only
                    // added to the recent list, and mUserList is left unchanged.
                    if (type == 2) {
                        addGroupTarget(IMGroupDBManager.getInstance().getSimple(AppData.getUid(), chatId));
                        addNewChat(IMChatDBManager.getInstance().getItem(AppData.getUid(), chatId));
                    } else if (type == 1) {
                        addNewChat(IMChatDBManager.getInstance().getItem(AppData.getUid(), chatId));
                    }
                }
                break;
            // Only the shared item's moId posts the share event 1701 and finishes. The event
            // carries code 1 when state is 6 and 0 otherwise.
            case 1404:
                int state = event.getInt("state");
                String mid = event.getString("moId");
                if (mShareInfo != null && StringUtils.equals(mid, mShareInfo.getId())) {
                    dismissLoadingDialog();
                    ShareEvent shareEvent = new ShareEvent();
                    shareEvent.setId(1701);
                    shareEvent.put("moId", mid);
                    shareEvent.put("type", mShareInfo.getType());
                    shareEvent.put("code", state == 6 ? 1 : 0);
                    EventBus.getDefault().post(shareEvent);
                    setResult(RESULT_OK);
                    silentlyFinish();
                }
                break;
            case 1405:
                state = event.getInt("state");
                // Of event 1405, only state 2 is acted on, and it always reports code 0.
                if (state == 2) {
                    mid = event.getString("moId");
                    if (mShareInfo != null && StringUtils.equals(mid, mShareInfo.getId())) {
                        dismissLoadingDialog();
                        ShareEvent shareEvent = new ShareEvent();
                        shareEvent.setId(1701);
                        shareEvent.put("moId", mid);
                        shareEvent.put("type", mShareInfo.getType());
                        shareEvent.put("code", 0);
                        EventBus.getDefault().post(shareEvent);
                        setResult(RESULT_OK);
                        silentlyFinish();
                    }
                }
                break;
        }
    }

    /**
     * Any finish that goes through this hook reports code -1 for the pending share before the base
     * class handles it.
     */
    @Override
    protected boolean onActivityFinish(int code) {
        if (mShareInfo != null) {
            ShareEvent shareEvent = new ShareEvent();
            shareEvent.setId(1701);
            shareEvent.put("moId", mShareInfo.getId());
            shareEvent.put("type", mShareInfo.getType());
            shareEvent.put("code", -1);
            EventBus.getDefault().post(shareEvent);
        }
        return super.onActivityFinish(code);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens the contact picker with request code 129; the choice comes back in onActivityResult.
     */
    private void onHeaderItemClick() {
        Navigation.startSelectContactsActivity(this, AppData.getUid().intValue(), mShowGroup, 129);
    }

    /**
     * A negative adapter position means the row is no longer bound. CHAT rows exist only in
     * mListAdapter, so the chat is read from it and sent to setShareTarget with its id and type.
     */
    private void onChatItemClick(int position) {
        if (position >= 0) {
            Chat chat = (Chat) mListAdapter.getItem(position).getData();
            setShareTarget(chat.getChatId(), chat.getChatType());
            doShareMessage();
        }
    }

    /**
     * USER and GROUP rows appear only in search results, so these handlers read from
     * mSearchAdapter.
     */
    private void onUserItemClick(int position) {
        if (position >= 0) {
            SearchUserResult result = (SearchUserResult) mSearchAdapter.getItem(position).getData();
            setShareUserTarget(result.getUid());
            doShareMessage();
        }
    }

    private void onGroupItemClick(int position) {
        if (position >= 0) {
            SearchGroupResult result = (SearchGroupResult) mSearchAdapter.getItem(position).getData();
            setShareGroupTarget(result.getGid());
            doShareMessage();
        }
    }

    /**
     * The ViewData passed in is the fold row itself, and its data holds the expanded flag.
     * Expanding removes the visible user rows and inserts every match from mUserResult at position
     * 1, right after the friends title. Collapsing keeps the first three USER rows and removes the
     * rest.
     */
    private void setFoldExpanding(ViewData holder) {
        boolean flag = (Boolean) holder.getData();
        if (!flag) {
            holder.setData(true);
            Iterator<ViewData> iterator = mSearchAdapter.getList().iterator();
            while (iterator.hasNext()) {
                ViewData holder1 = iterator.next();
                if (holder1.getType() == ChatTarget.USER) {
                    iterator.remove();
                }
            }
            mSearchAdapter.addList(1, mUserResult);
            mSearchAdapter.notifyDataSetChanged();
        } else {
            holder.setData(false);
            int index = 0;
            Iterator<ViewData> iterator = mSearchAdapter.getList().iterator();
            while (iterator.hasNext()) {
                ViewData holder1 = iterator.next();
                if (holder1.getType() == ChatTarget.USER) {
                    index++;
                    // Counts USER rows in list order. With 7 shown, rows 4 to 7 are removed and 3
                    // remain, matching the count searchTarget showed at first.
                    if (index > 3) {
                        iterator.remove();
                    }
                }
            }
            mSearchAdapter.notifyDataSetChanged();

        }
    }

    /**
     * For type 1 chats, the chat id is parsed as the other user's uid. For type 2 it is used as a
     * group id, and other types set no target.
     */
    private void setShareTarget(String value, int type) {
        if (type == 1) {
            int uid = Integer.parseInt(value);
            setShareUserTarget(uid);
        } else if (type == 2) {
            setShareGroupTarget(value);
        }
    }

    /**
     * The user is taken from the cache, and the dialog target is set only if the user is found
     * there.
     */
    private void setShareUserTarget(int uid) {
        UserObject user = Cache.getUserRepository().get(Integer.valueOf(uid));
        if (user != null) {
            mChatDialog.setTarget(user);
        }
    }

    /**
     * The group is loaded from the group table for the current uid, and the dialog target is set
     * only if a row exists.
     */
    private void setShareGroupTarget(String id) {
        ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), id);
        if (group != null) {
            mChatDialog.setTarget(group);
        }
    }

    /**
     * Sets the dialog preview for the payload type and shows it: a name-card prefix with the
     * user's name, a link prefix with a label, the media list, or forwarded messages. Other type
     * values show nothing.
     */
    private void doShareMessage() {
        if (mShareInfo != null) {
            int type = mShareInfo.getType();
            switch (type) {
                case 1:
                    String userName = Users.getName(mShareInfo.getUserId());
                    String msg = getString(R.string.name_card_prefix) + userName;
                    mChatDialog.setMessage(msg);
                    mChatDialog.show();
                    break;
                case 2:
                    msg = getString(R.string.link_prefix) + getLinkTypeText();
                    mChatDialog.setMessage(msg);
                    mChatDialog.show();
                    break;
                case 3:
                case 4:
                    mChatDialog.setContent(mShareInfo.getMediaList());
                    mChatDialog.show();
                    break;
                // Forwarding several messages shows only their count. A single message is
                // previewed according to its own content type.
                case 10:
                    List<IMMessage> list = mShareInfo.getMessages();
                    if (list != null) {
                        if (list.size() > 1) {
                            msg = StringUtils.format(R.string.multiterm_send_prefix, list.size());
                            mChatDialog.setMessage(msg);
                            mChatDialog.show();
                        } else {
                            IMMessage message = list.get(0);
                            setShareMessage(message);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Subclass 1 uses GameText.parse on the share title and subclass 2 uses the live label. Any
     * other subclass yields an empty label.
     */
    private String getLinkTypeText() {
        int type = mShareInfo.getSubclass();
        switch (type) {
            case 1:
                return GameText.parse(mShareInfo.getTitle());
            case 2:
                return getString(R.string.dynamic_label_type_live);
        }
        return "";
    }

    /**
     * Chooses a preview by content type: text goes through the dialog's text setter with this
     * context, types 3 and 5 pass the message, type 15 passes its URL, and 6 and 29 show the link
     * prefix. Other types show no dialog.
     */
    private void setShareMessage(IMMessage message) {
        switch (message.getContentType()) {
            case 1:
                mChatDialog.setMessage(this, message.getContent());
                mChatDialog.show();
                break;
            case 3:
            case 5:
                mChatDialog.setContent(message);
                mChatDialog.show();
                break;
            case 15:
                mChatDialog.setContent(message.getUrl());
                mChatDialog.show();
                break;
            case 6:
            case 29:
                String msg = getString(R.string.link_prefix);
                mChatDialog.setMessage(msg);
                mChatDialog.show();
                break;
        }
    }

    /**
     * Called by SendToChatDialog with the chosen chat and any extra text. Name cards and links
     * post one message and wait under a loading dialog for event 1404 or 1405 to close the
     * activity. Media and forwarded messages are stored, sent and finished right here.
     */
    @Override
    public void onChatConfirm(String chatId, int chatType, String msg) {
        if (mShareInfo != null) {
            int type = mShareInfo.getType();
            switch (type) {
                case 1:
                    IMMessage message = IM.buildNameCard(chatId, chatType, mShareInfo.getId(), mShareInfo.getUserId());
                    if (message != null) {
                        showLoadingDialog(R.string.sending_now);
                        IM.postNewMessage(message);
                    }
                    break;
                case 2:
                    // Subclass 2 is built as content type 29 with no media URL. Every other
                    // subclass is built as type 6 and carries the share's media URL.
                    if (mShareInfo.getSubclass() == 2) {
                        message = IM.buildLink(chatId, chatType, mShareInfo.getId(), null, mShareInfo.getTitle(),
                                29, mShareInfo.getIMExtend());
                    } else {
                        message = IM.buildLink(chatId, chatType, mShareInfo.getId(), mShareInfo.getMediaUrl(), mShareInfo.getTitle(), 6, mShareInfo.getIMExtend());
                    }
                    if (message != null) {
                        showLoadingDialog(R.string.sending_now);
                        IM.postNewMessage(message);
                    }
                    break;
                case 3:
                case 4:
                    // Width, height and duration are copied into the message extension; the
                    // duration fills both the duration and the audio time fields. Without
                    // MediaInfo nothing is sent and the activity stays open.
                    MediaInfo mediaInfo = mShareInfo.getMediaInfo();
                    if (mediaInfo != null) {
                        IMExtendM m = new IMExtendM();
                        m.setImageWidth(mediaInfo.getWidth());
                        m.setImageHeight(mediaInfo.getHeight());
                        m.setDuration(mediaInfo.getDuration());
                        m.setAudioTime(mediaInfo.getDuration());
                        message = IM.buildMedia(mShareInfo.getId(), chatId, chatType, mediaInfo, m);
                        if (message != null) {
                            showLoadingDialog(R.string.sending_now);
                            // Each outgoing message follows this order: create or refresh the chat
                            // entry, store the message, start sending, then post a message event
                            // so open views update.
                            IM.checkChat(chatId, chatType, message.getMoid(), message.getTime());
                            IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
                            IM.startSendMessage(message);
                            IM.postMessageEvent(chatId, message.getMoid(), message.getTime());
                        }
                        setResult(RESULT_OK);
                        silentlyFinish();
                    }
                    break;
                case 10:
                    List<IMMessage> list = mShareInfo.getMessages();
                    if (list != null && !list.isEmpty()) {
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            message = list.get(i);
                            // Each forwarded message is rebuilt for the chosen chat, with its
                            // index in the list passed along, before going through the same
                            // store-and-send steps.
                            IM.rebuild(i, chatId, chatType, message);
                            IM.checkChat(chatId, chatType, message.getMoid(), message.getTime());
                            IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
                            IM.startSendMessage(message);
                            IM.postMessageEvent(chatId, message.getMoid(), message.getTime());
                        }
                        setResult(RESULT_OK);
                        silentlyFinish();
                    }
                    break;
            }
            // Text typed in the dialog is sent as a separate text message after the shared item,
            // using IM.sendMessage rather than the store-and-send steps above.
            if (!StringUtils.isNullOrEmpty(msg)) {
                IMMessage message = IM.buildText(1, chatId, chatType, msg);
                IM.sendMessage(message);
                IM.postMessageEvent(chatId, message.getMoid(), message.getTime());
            }
        }
    }

    /**
     * Both the overlay and the empty tip reset the search. Clearing the text also fires the text
     * watcher, which empties the results and hides the overlay.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_chat_search_view) {
            mInputView.setText("");
            mInputView.clearFocus();
            showSearchView(false);
        } else if (v.getId() == R.id.select_chat_search_empty_tv) {
            mInputView.setText("");
            mInputView.clearFocus();
            showSearchView(false);
        }
    }

    /**
     * Handles the picker opened by onHeaderItemClick. A non-empty group_id wins; otherwise a
     * positive "result" uid selects a user. A missing or zero uid does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 129 && data != null) {
            String groupId = data.getStringExtra("group_id");
            if (!StringUtils.isEmpty(groupId)) {
                setShareGroupTarget(groupId);
                doShareMessage();
            } else {
                int uid = data.getIntExtra("result", 0);
                if (uid > 0) {
                    setShareUserTarget(uid);
                    doShareMessage();
                }
            }
        }
    }

    /**
     * Holds a plain TextView as its root view and shows the section title string stored as the
     * row's data.
     */
    public class TitleViewHolder extends BaseViewHolder<ViewData> {
        private TextView tv;

        TitleViewHolder(View view) {
            super(view);
            tv = (TextView) view;
        }

        @Override
        public void bind(ViewData data, int position) {
            tv.setText((String) data.getData());
        }
    }

    /**
     * The header has no data to bind; clicking its text opens the contact picker.
     */
    public class HeaderViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
        private TextView tv;

        HeaderViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.select_target_header_tv);
            tv.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData data, int position) {

        }

        @Override
        public void onClick(View v) {
            onHeaderItemClick();
        }
    }

    /**
     * Recent-chat row. Name and avatar are read on every bind rather than stored in the row, so
     * cache events can refresh them with a simple rebind.
     */
    public class ChatViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
        private GroupImageView group_civ;
        private TextView name_tv;

        ChatViewHolder(View view) {
            super(view);
            group_civ = (GroupImageView) view.findViewById(R.id.select_target_chat_avatar_iv);
            name_tv = (TextView) view.findViewById(R.id.select_target_chat_name_tv);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData data, int position) {
            Chat chat = (Chat) data.getData();
            // Type 1 rows look up the user whose uid is the chat id. Any other type is treated as
            // a group.
            if (chat.getChatType() == 1) {
                int userId = Integer.parseInt(chat.getChatId());
                UserObject user = Cache.getUserRepository().get(Integer.valueOf(userId));
                if (user != null) {
                    group_civ.load(user.getAvatarUrl(), false);
                    name_tv.setText(Users.getName(user));
                } else {
                    group_civ.load(R.drawable.default_place_holder);
                    name_tv.setText(R.string.default_nick_name);
                }
            } else {
                ChatGroup group = IMGroupDBManager.getInstance().getSimple(AppData.getUid(), chat.getChatId());
                if (group != null) {
                    group.update(true);
                    group_civ.load(group.getGroupIcon(), true);
                    name_tv.setText(group.getGroupName());
                } else {
                    group_civ.load(R.drawable.default_place_holder);
                    name_tv.setText(R.string.chat_group);
                    Cache.getGroupRepository().update(chat.getChatId());
                }
            }
        }

        @Override
        public void onClick(View v) {
            onChatItemClick(getAdapterPosition());
        }
    }

    /**
     * Shares the chat-row layout but binds a search result, whose title may carry a highlight
     * span.
     */
    public class GroupViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
        private GroupImageView group_civ;
        private TextView name_tv;

        GroupViewHolder(View view) {
            super(view);
            group_civ = (GroupImageView) view.findViewById(R.id.select_target_chat_avatar_iv);
            name_tv = (TextView) view.findViewById(R.id.select_target_chat_name_tv);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData data, int position) {
            SearchGroupResult result = (SearchGroupResult) data.getData();
            group_civ.load(result.getAvatar(), true);
            name_tv.setText(result.getTitle());
        }

        @Override
        public void onClick(View v) {
            onGroupItemClick(getAdapterPosition());
        }
    }

    /**
     * The description line shows only when the result has content, which happens only for nickname
     * matches; it is hidden otherwise so recycled views do not keep old text.
     */
    public class UserViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
        private ImageView avatar_iv;
        private TextView name_tv;
        private TextView desc_tv;

        UserViewHolder(View view) {
            super(view);
            avatar_iv = (ImageView) view.findViewById(R.id.select_target_user_avatar_iv);
            name_tv = (TextView) view.findViewById(R.id.select_target_user_name_tv);
            desc_tv = (TextView) view.findViewById(R.id.select_target_user_desc_tv);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData data, int position) {
            SearchUserResult result = (SearchUserResult) data.getData();
            ImageLoader.loadNormal(avatar_iv.getContext(), result.getAvatar(), avatar_iv);
            name_tv.setText(result.getTitle());
            if (result.getContent() != null) {
                desc_tv.setText(result.getContent());
                desc_tv.setVisibility(View.VISIBLE);
            } else {
                desc_tv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            onUserItemClick(getAdapterPosition());
        }
    }

    /**
     * Keeps the last bound row so that a click toggles that same ViewData.
     */
    public class FoldViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
        private ViewData mData;
        private TextView expanding_tv;
        private ImageView expanding_iv;

        FoldViewHolder(View view) {
            super(view);
            expanding_tv = (TextView) view.findViewById(R.id.select_chat_expanding_tv);
            expanding_iv = (ImageView) view.findViewById(R.id.select_chat_expanding_iv);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData data, int position) {
            // The row's Boolean data is true when expanded, so the label and arrow offer to
            // collapse; when false, they offer to expand.
            mData = data;
            boolean flag = (Boolean) mData.getData();
            if (flag) {
                expanding_tv.setText(R.string.put_away);
                expanding_iv.setImageResource(R.drawable.expanding_arrow_up);
            } else {
                expanding_tv.setText(R.string.expanding);
                expanding_iv.setImageResource(R.drawable.expanding_arrow_down);
            }
        }

        @Override
        public void onClick(View v) {
            setFoldExpanding(mData);
        }
    }

    /**
     * Shared by both lists. Each row's ViewData type is used as its view type, and binding is
     * handed to the holder.
     */
    public class TargetListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

        TargetListAdapter(Context context) {
            super(context);
        }

        /**
         * Type values 0 to 5 each map to a layout and holder. CHAT and GROUP rows share one
         * layout, and any other value returns no holder.
         */
        @Override
        public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder item = null;
            View view = null;
            switch (viewType) {
                case ChatTarget.HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_target_header_layout, parent, false);
                    item = new HeaderViewHolder(view);
                    break;
                case ChatTarget.TITLE:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_group_layout, parent, false);
                    item = new TitleViewHolder(view);
                    break;
                case ChatTarget.CHAT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_target_chat_layout, parent, false);
                    item = new ChatViewHolder(view);
                    break;
                case ChatTarget.GROUP:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_target_chat_layout, parent, false);
                    item = new GroupViewHolder(view);
                    break;
                case ChatTarget.USER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_target_user_layout, parent, false);
                    item = new UserViewHolder(view);
                    break;
                case ChatTarget.FOLD:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_target_expanding_layout, parent, false);
                    item = new FoldViewHolder(view);
                    break;
            }
            return item;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
            holder.bind(getItem(position), position);
        }
    }

}
