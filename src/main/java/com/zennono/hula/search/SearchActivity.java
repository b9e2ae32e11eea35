/*
 * Builds a local search screen that reruns on every edit of the search field. A Searcher holds
 * contact and group data and answers user, group, chat record and game queries, and the results
 * are flattened into one SearchListAdapter list as sections. Taps on list items come back through
 * onAction, which opens a profile, chat, game, record search or global search, or sends a remote
 * user lookup whose answer arrives in onReceiveResult. EventBus handlers run on the main thread
 * and keep the Searcher's user and group data current while the screen lives. onDestroy nulls the
 * Searcher and unregisters, so late searches and events do nothing.
 */
package com.zennono.hula.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.SearchUserRespData;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.search.adapter.SearchListAdapter;
import com.zennono.hula.search.result.SearchGameResult;
import com.zennono.hula.search.result.SearchGroupResult;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.result.SearchUserResult;
import com.zennono.hula.search.target.Searcher;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements HttpReceiver, View.OnClickListener, SimpleViewListener {

    private EditText mEditText;
    private RecyclerView mRecyclerView;
    /**
     * Holds the flat, mixed-type result list; startSearch clears and rebuilds it wholesale, so
     * positions passed to onAction refer to the latest rebuild.
     */
    private SearchListAdapter mAdapter;
    /**
     * Created in initAdapter and set to null in onDestroy; every use checks for null, so a search
     * or event arriving after teardown does nothing.
     */
    private Searcher mSearcher;
    /**
     * Built lazily on the first empty lookup result and reused until dismissEmptyTipDialog drops
     * it.
     */
    private MessageDialog mEmptyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist so the subscriber methods below receive events from
        // the start; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search_layout);

        // initView must come first because initAdapter attaches the adapter to the RecyclerView
        // that initView finds.
        initView();
        initAdapter();
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        ImageView homeIv = findView(R.id.common_search_home_iv);
        homeIv.setOnClickListener(this);
        ViewTools.setViewFlip(homeIv);

        mEditText = findView(R.id.common_search_bar_et);

        mRecyclerView = findView(R.id.search_result_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Fires after every edit, so each keystroke rebuilds the whole result list rather than
        // filtering the previous one.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                startSearch();
            }
        });

        // Only hides the keyboard and drops focus; returning false leaves the editor action
        // unconsumed, so its default handling still runs.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            KeyboardTools.hideKeyboard(mEditText);
            mEditText.clearFocus();
            return false;
        });
    }

    private void initAdapter() {
        // The contact and group lists are loaded once here; later changes reach the Searcher only
        // through the event handlers below.
        mSearcher = new Searcher();
        mSearcher.initContactList();
        mSearcher.initGroupList();
        mSearcher.setLightColor(CompatUtils.getColor(this, R.color.colorLightText));

        mAdapter = new SearchListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The trimmed text decides the branch, so whitespace-only input counts as empty and just
     * clears the list. Otherwise sections are appended in a fixed order (contacts, groups,
     * records, games), each only when it has hits, followed by the global-search and follow items,
     * which appear even with no local hits. For example, "ab" with five contacts and nothing else
     * gives a title, the contact rows, a type 6 item carrying "-1", a type 9 item, then the fixed
     * tail of six items.
     */
    private void startSearch() {
        String keyword = mEditText.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(keyword)) {
            mAdapter.clearList();
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSearcher != null) {
                mAdapter.clearList();
                // The letters-only flag goes to the user and group searches only; the record and
                // game searches take the keyword alone.
                boolean isEn = Validator.isLetter(keyword);
                List<ViewData> userList = mSearcher.searchUser(keyword, isEn);
                int userSize = userList.size();
                if (userSize > 0) {
                    //显示联系人
                    addTitleItem(R.string.title_contacts);

                    // Passes 3, the same count the check below compares against, so the extra item
                    // is added only when the hits exceed it.
                    mAdapter.addList(userList, 3);
                    //显示更多
                    if (userSize > 3) {
                        // The negative target type (-1 here, -2 to -4 for the other sections) is
                        // stored as the item's string field.
                        addMoreItem(R.string.more_contacts, 6, -1);
                    }
                    // A type 9 item with no data closes every section, and it also appears between
                    // the items of the fixed tail.
                    mAdapter.addItem(new ViewData(null, 9, ""));
                }

                List<ViewData> groupList = mSearcher.searchGroup(keyword, isEn);
                int groupSize = groupList.size();
                if (groupSize > 0) {
                    addTitleItem(R.string.title_chat_group);

                    mAdapter.addList(groupList, 3);
                    //显示更多
                    if (groupSize > 3) {
                        addMoreItem(R.string.more_chat_group, 6, -2);
                    }
                    mAdapter.addItem(new ViewData(null, 9, ""));
                }

                List<ViewData> recordList = mSearcher.searchRecord(keyword);
                int recordSize = recordList.size();
                if (recordSize > 0) {
                    addTitleItem(R.string.title_chat_record);

                    mAdapter.addList(recordList, 3);
                    //显示更多
                    if (recordSize > 3) {
                        addMoreItem(R.string.more_chat_record, 6, -3);
                    }
                    mAdapter.addItem(new ViewData(null, 9, ""));
                }

                List<ViewData> gameList = mSearcher.searchGame(keyword);
                int gameSize = gameList.size();
                if (gameSize > 0) {
                    addTitleItem(R.string.title_game);

                    mAdapter.addList(gameList, 3);
                    //显示更多
                    if (gameSize > 3) {
                        addMoreItem(R.string.more_game, 6, -4);
                    }
                    mAdapter.addItem(new ViewData(null, 9, ""));
                }

                //显示全局搜索
                mAdapter.addItem(new ViewData(null, 7, ""));
                // The global search item and the follow items below are appended for every
                // non-empty keyword, regardless of local hits.
                mAdapter.addItem(new ViewData(null, 9, ""));
                //显示搜索助推
                addMoreItem(R.string.search_live_room, 8, 3);

                mAdapter.addItem(new ViewData(null, 9, ""));

                addMoreItem(R.string.search_followings, 8, 1);
                addMoreItem(R.string.search_followers, 8, 2);

                // One notifyDataSetChanged after all the appends, so the list redraws once per
                // keystroke rather than once per item.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Title items carry the resolved string as data, with type 1 and an empty string field.
     */
    private void addTitleItem(int resId) {
        String title = getString(resId);
        mAdapter.addItem(new ViewData(title, 1, ""));
    }

    /**
     * targetType is stored as a decimal string, so -2 becomes "-2" inside the ViewData.
     */
    private void addMoreItem(int resId, final int searchType, int targetType) {
        String moreTitle = getString(resId);
        mAdapter.addItem(new ViewData(moreTitle, searchType, String.valueOf(targetType)));
    }

    /**
     * Shows the loading dialog before the request; onReceiveResult dismisses it when request 21
     * answers, on success or error. The keyword is read again from the field at tap time.
     */
    private void searchContact() {
        showLoadingDialog(R.string.find_contact_now);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putString("keyword", mEditText.getText().toString().trim());
        API.userApi(this, (byte) 21, reqData);
    }

    @Override
    public void onAction(int requestId, int position, View view, Object... extra) {
        // Negative positions are ignored before getItem is called.
        if (position < 0) {
            return;
        }
        ViewData data = mAdapter.getItem(position);
        // Each case casts the item's data to the result type it expects; data of another type
        // would throw ClassCastException.
        switch (requestId) {
            case 1:
                //搜索结果单击
                SearchUserResult user = (SearchUserResult) data.getData();
                Navigation.startHomePageActivity(SearchActivity.this, 118, user.getUid());
                break;
            case 2:
                SearchGroupResult group = (SearchGroupResult) data.getData();
                Navigation.startChatRoomActivity(this, group.getGid(), 2);
                break;
            case 3:
                SearchGameResult game = (SearchGameResult) data.getData();
                GameManager.enterGame(this, game.getGameId());
                break;
            case 4: {
                String keyword = mEditText.getText().toString().trim();

                SearchRecordResult record = (SearchRecordResult) data.getData();
                int count = record.getCount();
                // More than one matching message in a chat opens the per-chat record search with
                // the keyword; a single match opens the chat room at that message id.
                if (count > 1) {
                    Navigation.startSearchChatRecordActivity(SearchActivity.this,
                            188, record.getChatId(),
                            record.getChatType(), keyword);
                } else {
                    Navigation.startChatRoomActivity(SearchActivity.this, record.getChatId(),
                            record.getChatType(), record.getMoId(), keyword);
                }
                break;
            }
            case 5:
            case 7: {
                //点击更多
                String keyword = mEditText.getText().toString().trim();
                // Integer.valueOf throws NumberFormatException if the item's group id string is
                // not numeric.
                Navigation.startGlobalSearchActivity(this, 187, Integer.valueOf(data.getGroupId()), keyword);
                break;
            }
            case 6:
                //点击找联系人
                searchContact();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveResult(int requestId, BaseRespData respData) {
        // Only the answer to the lookup sent by searchContact is handled; other ids are ignored.
        if (requestId == 21) {
            dismissLoadingDialog();
            if (respData.getCode() == HttpConst.Code.SUCCESS) {
                SearchUserRespData userData = (SearchUserRespData) respData;
                // A successful reply with uid 0 is treated as no such user, so the hint dialog is
                // shown instead of a profile.
                if (userData.getUid() == 0) {
                    showEmptyTipDialog();
                } else {
                    Navigation.startHomePageActivity(this, 118, userData.getUid());
                }
            } else {
                showToast(respData.getDesc());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called for every returned result, whatever its request code; GameManager receives the
        // code.
        GameManager.exitGame(this, requestCode);
    }

    private void showEmptyTipDialog() {
        if (mEmptyDialog == null) {
            mEmptyDialog = new MessageDialog(this);
            mEmptyDialog.setTitleText(R.string.hint);
            mEmptyDialog.setContent(R.string.user_not_exist_tip);
            mEmptyDialog.setConfirmBtn(R.string.confirm_know);
        }
        mEmptyDialog.show();
    }

    private void dismissEmptyTipDialog() {
        // Dropping the reference after dismissing means a later showEmptyTipDialog would build a
        // new dialog.
        if (mEmptyDialog != null) {
            mEmptyDialog.dismiss();
            mEmptyDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Registered only on the home icon, so this closes the screen as cancelled.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        // The user is removed before being added back, so the entry is rebuilt from current data;
        // ids of zero or below are skipped.
        if (event.getId() == 305) {
            int userId = event.getInt("userId");
            if (userId > 0 && mSearcher != null) {
                mSearcher.removeUserItem(userId);
                mSearcher.addUserItem(userId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        // These handlers change only the Searcher's data; none calls startSearch, so the visible
        // list reflects them on the next edit.
        switch (event.getId()) {
            case 1102:
                if (mSearcher != null) {
                    mSearcher.initContactList();
                }
                break;
            case 1104:
                int userId = event.getInt("userId");
                if (userId > 0 && mSearcher != null) {
                    mSearcher.removeUserItem(userId);
                }
                break;
            case 1105:
                int uid = event.getInt("userId");
                if (uid > 0 && mSearcher != null) {
                    mSearcher.removeUserItem(uid);
                    mSearcher.addUserItem(uid);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            // Both ids refresh the same user entry; ids of zero or below are skipped.
            case 2001:
            case 2002:
                int userId = event.getInt("userId");
                if (userId > 0 && mSearcher != null) {
                    mSearcher.updateUserItem(userId);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
                int userId = event.getInt("userId");
                if (userId > 0 && mSearcher != null) {
                    mSearcher.updateUserItem(userId);
                }
                break;
            case 503:
                String groupId = event.getString("groupId");
                // A non-empty group id is handed to updateOrAddGroupItem; an empty or null id is
                // skipped.
                if (!StringUtils.isEmpty(groupId) && mSearcher != null) {
                    mSearcher.updateOrAddGroupItem(groupId);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        if (event.getId() == 401) {
            boolean connected = event.getBoolean("connected");
            // Only a connected=true broadcast triggers checkUserList; a disconnect leaves the
            // Searcher as it is.
            if (connected && mSearcher != null) {
                mSearcher.checkUserList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the Searcher first makes any search or event that still arrives see no Searcher;
        // the dialog is dismissed before super.onDestroy tears down the window.
        mSearcher = null;
        EventBus.getDefault().unregister(this);
        dismissEmptyTipDialog();
        super.onDestroy();
    }
}
