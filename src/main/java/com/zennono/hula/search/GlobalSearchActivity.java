/*
 * Runs one search screen whose mode comes from an int type read from the launch intent or saved
 * state. Negative types (-1 to -4) filter local data held by a Searcher on each keystroke. Types 1
 * to 3 send request 75 to the server only on a forced search, and the reply comes back through
 * onReceiveResult. Tapped rows reach onAction through the adapter listener and open profiles,
 * chats, games or rooms. EventBus handlers keep the Searcher's user and group lists current
 * between registration at the end of onCreate and unregistration in onDestroy.
 */
package com.zennono.hula.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.rtc.RtcManager;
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

public class GlobalSearchActivity extends BaseActivity
    implements HttpReceiver, View.OnClickListener, SimpleViewListener {
  /**
   * Mode switch for searchList, onAction side effects and the event handlers. A missing extra
   * gives 0, which matches no search case, so nothing is searched.
   */
  private int mSearchType;
  /**
   * Room picked in onAction case 10, kept across the permission request so
   * onRequestPermissionsResult can still enter it.
   */
  private int mRoomId;
  /**
   * Only the starting keyword; later searches read the edit text directly.
   */
  private String mKeyword;
  /**
   * Holds the local lists that the negative modes search. It is nulled in onDestroy, so event
   * handlers check it before use.
   */
  private Searcher mSearcher;
  private SearchListAdapter mAdapter;
  private EditText mEditText;
  private TextView mEmptyTipView;
  private RecyclerView mRecyclerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_layout);
    getBundle(savedInstanceState);
    initView();
    initAdapter();
    initData();
    // Forced search, so only modes 1 to 3 act here; the negative modes already searched through
    // the watcher during initData.
    searchList(true, mKeyword);
    EventBus.getDefault().register(this);
  }

  /**
   * Saved state takes priority over the intent, so a recreated screen restores the last typed
   * text, not the launch keyword.
   */
  private void getBundle(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      mSearchType = getIntent().getIntExtra("search_type", 0);
      mKeyword = getIntent().getStringExtra("keyword");
    } else {
      mSearchType = savedInstanceState.getInt("search_type", 0);
      mKeyword = savedInstanceState.getString("keyword");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt("search_type", mSearchType);
    // Saves the current trimmed text rather than mKeyword, which keeps the keyword from the launch
    // or the last restore.
    outState.putString("keyword", mEditText.getText().toString().trim());
    super.onSaveInstanceState(outState);
  }

  private void initView() {
    ViewTools.initStatusBar(this);
    ScreenUtils.setStatusBarTransparent(this);
    ImageView backView = findView(R.id.common_search_home_iv);
    backView.setOnClickListener(this);
    ViewTools.setViewFlip(backView);
    mEditText = findView(R.id.common_search_bar_et);
    mEmptyTipView = findView(R.id.search_result_empty_tv);
    mRecyclerView = findView(R.id.search_result_list_rv);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Cleared text hides the empty tip and empties the list. Any other text runs a non-forced
    // search, which only the negative modes act on, so modes 1 to 3 never query while typing.
    mEditText.addTextChangedListener(
        new SimpleTextChangedListener() {
          @Override
          public void afterTextChanged(Editable editable) {
            String text = mEditText.getText().toString().trim();
            if (StringUtils.isNullOrEmpty(text)) {
              showEmptyView(false);
              mAdapter.clearList();
              mAdapter.notifyDataSetChanged();
            } else {
              searchList(false, text);
            }
          }
        });
    // The keyboard search key runs a forced search, which only modes 1 to 3 act on, then hides the
    // keyboard. Returning false leaves the event unconsumed.
    mEditText.setOnEditorActionListener(
        (v, actionId, event) -> {
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = mEditText.getText().toString().trim();
            if (!StringUtils.isEmpty(text)) {
              searchList(true, text);
            }
            KeyboardTools.hideKeyboard(mEditText);
            mEditText.clearFocus();
          }
          return false;
        });
  }

  /**
   * Only modes -1 and -2 preload a list into the Searcher; the other local modes build nothing
   * here.
   */
  private void initAdapter() {
    mSearcher = new Searcher();
    if (mSearchType == -1) {
      mSearcher.initContactList();
    } else if (mSearchType == -2) {
      mSearcher.initGroupList();
    }
    mSearcher.setLightColor(CompatUtils.getColor(this, R.color.colorLightText));
    // The activity is passed as the view listener, so row taps arrive in onAction.
    mAdapter = new SearchListAdapter(this, this);
    mRecyclerView.setAdapter(mAdapter);
  }

  private void initData() {
    // setText triggers the watcher, so for negative modes the initial keyword is searched here.
    // The cursor is then moved to the end.
    mEditText.setText(mKeyword);
    mEditText.setSelection(mEditText.getText().length());
  }

  // Negative types search local data as the user types; positive types query the server on submit.
  private void searchList(boolean forceSearch, String keyword) {
    // Blank keywords end here without touching the list or the empty tip.
    if (StringUtils.isEmpty(keyword)) {
      return;
    }
    switch (mSearchType) {
      // Each local case rebuilds the whole list: clear, then either a title row plus matches or
      // the empty tip naming the keyword. For example, typing a keyword with no game match in mode
      // -4 hides the list and shows the tip.
      case -4:
        if (!forceSearch) {
          mAdapter.clearList();
          List<ViewData> gameList = mSearcher.searchGame(keyword);
          if (gameList.size() > 0) {
            addTitleItem(R.string.title_game);
            mAdapter.addList(gameList);
            showEmptyView(false);
          } else {
            setSearchEmptyText(keyword);
            showEmptyView(true);
          }
          mAdapter.notifyDataSetChanged();
        }
        break;
      case -3:
        if (!forceSearch) {
          mAdapter.clearList();
          List<ViewData> recordList = mSearcher.searchRecord(keyword);
          if (recordList.size() > 0) {
            addTitleItem(R.string.title_chat_record);
            mAdapter.addList(recordList);
            showEmptyView(false);
          } else {
            setSearchEmptyText(keyword);
            showEmptyView(true);
          }
          mAdapter.notifyDataSetChanged();
        }
        break;
      case -2:
        if (!forceSearch) {
          mAdapter.clearList();
          // The isLetter result is passed to the Searcher along with the keyword.
          boolean isLetter = Validator.isLetter(keyword);
          List<ViewData> groupList = mSearcher.searchGroup(keyword, isLetter);
          if (groupList.size() > 0) {
            addTitleItem(R.string.title_chat_group);
            mAdapter.addList(groupList);
            showEmptyView(false);
          } else {
            setSearchEmptyText(keyword);
            showEmptyView(true);
          }
          mAdapter.notifyDataSetChanged();
        }
        break;
      case -1:
        if (!forceSearch) {
          mAdapter.clearList();
          boolean isLetter = Validator.isLetter(keyword);
          List<ViewData> userList = mSearcher.searchUser(keyword, isLetter);
          if (userList.size() > 0) {
            addTitleItem(R.string.title_contacts);
            mAdapter.addList(userList);
            showEmptyView(false);
          } else {
            setSearchEmptyText(keyword);
            showEmptyView(true);
          }
          mAdapter.notifyDataSetChanged();
        }
        break;
      case 1:
      case 2:
      case 3:
        // The loading dialog shown here is dismissed in onReceiveResult, which acts only on
        // request type 75, the code sent here.
        if (forceSearch) {
          showLoadingDialog(R.string.searching_now);
          CommonGeneralReqData data = CommonGeneralReqData.newInstance();
          data.putInt("type", mSearchType);
          data.putString("keyword", keyword);
          API.searchApi(this, (byte) 75, data);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Title rows use view type 1 and carry the title string as their data.
   */
  private void addTitleItem(int title) {
    String string = getString(title);
    mAdapter.addItem(new ViewData(string, 1, ""));
  }

  private void showEmptyView(boolean isShow) {
    if (isShow) {
      mEmptyTipView.setVisibility(View.VISIBLE);
      mRecyclerView.setVisibility(View.GONE);
    } else {
      mEmptyTipView.setVisibility(View.GONE);
      mRecyclerView.setVisibility(View.VISIBLE);
    }
  }

  private void setSearchEmptyText(String keyword) {
    // The keyword is formatted into a highlight string, which is placed into the empty message and
    // rendered as HTML.
    String string = getString(R.string.high_light_text, keyword);
    String text = StringUtils.format(R.string.search_text_result_empty, string);
    CompatUtils.setHtml(mEmptyTipView, text);
  }

  @Override
  public void onAction(int type, int position, View view, Object... datas) {
    // Negative positions are ignored. The type argument selects how the item's data is cast and
    // which screen opens.
    if (position < 0) {
      return;
    }
    final ViewData viewData = mAdapter.getItem(position);
    switch (type) {
      case 1:
        Navigation.startHomePageActivity(
            this, 118, ((SearchUserResult) viewData.getData()).getUid());
        break;
      case 2:
        Navigation.startChatRoomActivity(
            this, ((SearchGroupResult) viewData.getData()).getGid(), 2);
        break;
      case 3:
        GameManager.enterGame(this, ((SearchGameResult) viewData.getData()).getGameId());
        break;
      case 8:
      case 9:
        Navigation.startHomePageActivity(
            this, 118, ((SearchResultData) viewData.getData()).getUid());
        break;
      case 10:
        // The room id is stored before the permission check, so it is still set if permission 1013
        // must first be requested.
        mRoomId = ((SearchResultData) viewData.getData()).getRid();
        if (Permissions.check(this, 1013, true)) {
          enterLiveRoom();
        }
        break;
      case 4:
        SearchRecordResult recordResult = (SearchRecordResult) viewData.getData();
        String keyword = mEditText.getText().toString().trim();
        // When a chat has more than one matching record, a per-chat record search opens with the
        // same keyword. Otherwise the chat room opens with the record's moId and the keyword.
        if (recordResult.getCount() > 1) {
          Navigation.startSearchChatRecordActivity(
              this,
              188,
              recordResult.getChatId(),
              recordResult.getChatType(),
              keyword);
        } else {
          Navigation.startChatRoomActivity(
              this, recordResult.getChatId(), recordResult.getChatType(), recordResult.getMoId(), keyword);
        }
        break;
      default:
        break;
    }
  }

  private void enterLiveRoom() {
    // Room ids of zero or below, including the unset default, do nothing.
    if (mRoomId <= 0) {
      return;
    }
    // The RTC engine is already held by a call (1) or a game room (3).
    if (RtcManager.getEngineType() == 1) {
      showToast(R.string.engine_occupied_tip_call_live);
    } else if (RtcManager.getEngineType() == 3) {
      showToast(R.string.engine_occupied_tip_game_live);
    } else {
      Navigation.startVoiceLiveActivity(this, mRoomId);
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Enters the room only for request 1013 when the permission was granted, using the mRoomId
    // saved in onAction.
    if (requestCode == 1013 && Permissions.granted(grantResults)) {
      enterLiveRoom();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every activity result, whatever its request code, is passed to GameManager.exitGame.
    GameManager.exitGame(this, requestCode);
  }

  @Override
  public void onClick(View v) {
    // Only the back icon uses this listener, so any click leaves the screen with RESULT_CANCELED.
    setResult(RESULT_CANCELED);
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onApplyEvent(ApplyEvent event) {
    // Only mode -1 reacts. Removing and then re-adding the user rebuilds its entry in the
    // Searcher's list.
    if (event.getId() == 305) {
      int userId = event.getInt("userId");
      if (userId > 0 && mSearcher != null && mSearchType == -1) {
        mSearcher.removeUserItem(userId);
        mSearcher.addUserItem(userId);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFriendEvent(FriendEvent event) {
    // 1102 reloads the whole contact list, 1105 re-adds one user and 1104 removes one. None of
    // these branches notify the adapter.
    switch (event.getId()) {
      case 1102:
        if (mSearcher != null && mSearchType == -1) {
          mSearcher.initContactList();
        }
        break;
      case 1105:
        int userId = event.getInt("userId");
        if (userId > 0 && mSearcher != null && mSearchType == -1) {
          mSearcher.removeUserItem(userId);
          mSearcher.addUserItem(userId);
        }
        break;
      case 1104:
        userId = event.getInt("userId");
        if (userId > 0 && mSearcher != null && mSearchType == -1) {
          mSearcher.removeUserItem(userId);
        }
        break;
      default:
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserEvent(UserEvent event) {
    // Both ids update the single user's entry in mode -1.
    switch (event.getId()) {
      case 2001:
      case 2002:
        int userId = event.getInt("userId");
        if (userId > 0 && mSearcher != null && mSearchType == -1) {
          mSearcher.updateUserItem(userId);
        }
        break;
      default:
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCacheEvent(CacheEvent event) {
    // Every handled id ends by scheduling a list refresh. 501 also updates a user in mode -1, and
    // 503 updates or adds a group in mode -2.
    switch (event.getId()) {
      case 501:
        int userId = event.getInt("userId");
        if (userId > 0 && mSearcher != null && mSearchType == -1) {
          mSearcher.updateUserItem(userId);
        }
        refreshAdapter();
        break;
      case 502:
      case 506:
      case 507:
        refreshAdapter();
        break;
      case 503:
        String groupId = event.getString("groupId");
        if (!StringUtils.isEmpty(groupId)
            && mSearcher != null
            && mSearchType == -2) {
          mSearcher.updateOrAddGroupItem(groupId);
        }
        refreshAdapter();
        break;
      default:
        break;
    }
  }

  /**
   * Checks mAdapter for null before notifying, since it is set only in initAdapter.
   */
  private Runnable mAdapterRunnable =
      () -> {
        if (mAdapter != null) {
          mAdapter.notifyDataSetChanged();
        }
      };

  // Coalesces bursts of cache events into one delayed list refresh.
  private void refreshAdapter() {
    // Removing the pending refresh before posting means a burst produces one refresh. For example,
    // three events 50 ms apart give a single refresh 200 ms after the third.
    mRecyclerView.removeCallbacks(mAdapterRunnable);
    mRecyclerView.postDelayed(mAdapterRunnable, 200);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBroadcastEvent(BroadcastEvent event) {
    // Only a 401 event with connected set to true, in mode -1, triggers a check of the user list.
    if (event.getId() == 401
        && event.getBoolean("connected")
        && mSearcher != null
        && mSearchType == -1) {
      mSearcher.checkUserList();
    }
  }

  @Override
  public void onReceiveResult(int type, BaseRespData respData) {
    // Any reply to request 75 dismisses the loading dialog. A failed reply shows its description,
    // and the current list is left as it was.
    if (type == 75) {
      dismissLoadingDialog();
      if (respData.isSuccess()) {
        List<SearchResultData> resultList = ((SearchRespData) respData).getList();
        // A null or empty result list clears the list but does not show the empty tip.
        if (resultList == null || resultList.isEmpty()) {
          mAdapter.clearList();
          mAdapter.notifyDataSetChanged();
        } else {
          mAdapter.clearList();
          // The title and view type both follow mSearchType, so rows for modes 1 and 2 get types
          // 11 and 12, which onAction does not handle.
          addTitleItem(getListTitle());
          for (SearchResultData resultData : resultList) {
            mAdapter.addItem(new ViewData(resultData, getViewType(), ""));
          }
          mAdapter.notifyDataSetChanged();
          checkDataList(resultList);
        }
      } else {
        showToast(respData.getDesc());
      }
    }
  }

  /**
   * Hands the results to a cache repository, keyed by uid for modes 1 and 2 and by rid for mode 3.
   * Other modes skip this step.
   */
  private void checkDataList(List<SearchResultData> resultList) {
    switch (mSearchType) {
      case 1:
      case 2:
        Cache.getUserRepository().checkList(resultList, SearchResultData::getUid);
        break;
      case 3:
        Cache.getRoomRepository().checkList(resultList, SearchResultData::getRid);
        break;
      default:
        break;
    }
  }

  /**
   * Maps mode 1 to following, 2 to followers and 3 to live room. Any other mode falls back to the
   * general label.
   */
  private int getListTitle() {
    int id;
    switch (mSearchType) {
      case 1:
        id = R.string.following;
        break;
      case 2:
        id = R.string.followers;
        break;
      case 3:
        id = R.string.live_room;
        break;
      default:
        id = R.string.hula_label;
        break;
    }
    return id;
  }

  /**
   * Maps modes 1, 2 and 3 to row types 11, 12 and 13. Any other mode yields -1.
   */
  private int getViewType() {
    int type;
    switch (mSearchType) {
      case 1:
        type = 11;
        break;
      case 2:
        type = 12;
        break;
      case 3:
        type = 13;
        break;
      default:
        type = -1;
        break;
    }
    return type;
  }

  @Override
  protected void onDestroy() {
    // Nulling the Searcher makes any event handler that still runs skip its update. The bus is
    // unregistered before super.onDestroy.
    mSearcher = null;
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
