/*
 * Shows the chat list screen: a RecyclerView fed by ChatListAdapter, a network warning strip, an
 * empty-list tip, and a header of nearby players that is fetched again every five minutes.
 * EventBus events drive the list. Events that add or remove chats redraw at once. Events that only
 * change content go through a 100 ms debounced redraw on the shared mHandler. Menu actions write
 * to the database managers first and then post IMEvents, which this same registered fragment
 * receives in onIMEvent to update its adapter. The lifecycle sets the order: onCreate creates the
 * Handler and registers, onViewCreated binds views, onActivityCreated builds the adapter and
 * starts the timed tasks, and onDestroy tears all of it down.
 */
package com.zennono.hula.merge1;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetNearbyPeopleRespData;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.SimpleChatDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.ChannelEvent;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.event.Event;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.GroupEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.im.Draft;
import com.zennono.hula.merge1.chat.ChatListAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MessagePageFragment extends BaseFragment implements View.OnClickListener, SimpleViewListener {
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the Looper of the
     * thread running onCreate. The network, player and notify runnables all share this queue,
     * which onDestroy and event 802 clear completely.
     */
    private Handler mHandler;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new adapter every time initMessage runs. It stays null until
     * onActivityCreated, which is why the event handlers check it first.
     */
    private ChatListAdapter mAdapter;
    private EmptyTipView mEmptyTipView;
    private View mNetworkTipView;
    /**
     * Created on the first long press and reused afterwards; its items and listener are reset on
     * each press.
     */
    private CenterMenuDialog mMenuDialog;
    /**
     * Created once with a fixed title and buttons. Its text and confirm action are reset for each
     * chat being deleted.
     */
    private MessageDialog mConfirmDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Registering here, before any views exist, means events can arrive while mAdapter and the
        // views are still null. The subscribers guard against this, and onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_chat_page_layout, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyTipView = findView(R.id.common_empty_tip_view);
        mNetworkTipView = findView(R.id.message_network_tip_view);
        mRecyclerView = findView(R.id.swipe_content_view);
        // Tapping the warning strip opens the settings screen through onClick.
        mNetworkTipView.setOnClickListener(this);
        mEmptyTipView.setEmptyText(R.string.message_list_empty_tip);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. checkEmptyTip reads mAdapter, so initMessage has to create it first,
        // and mPlayerRunnable writes its header into that adapter.
        showNetworkTip();
        initMessage();
        checkEmptyTip();
        getPlayerList();
    }

    @Override
    public void refreshFragment(Event event) {
        // Posts to a new Handler rather than mHandler, so this one-second delay does not sit on
        // mHandler's queue. After it, the list is rebuilt only when both isViewCreated and
        // haveTasking return true, and then completeTask is called.
        new Handler().postDelayed(() -> {
            if (isViewCreated() && haveTasking()) {
                initMessage();
                checkEmptyTip();
                getPlayerList();
                completeTask();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_network_tip_view) {
            Navigation.openSetting(getBaseActivity(), null);
        }
    }

    private void initMessage() {
        // Each call attaches a new layout manager and a new adapter. Any state in the previous
        // adapter, such as the nearby header, is discarded until mPlayerRunnable fills it again.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChatListAdapter(getBaseActivity(), this);
        // initData runs before the adapter is attached, so the first layout pass already sees the
        // loaded chats.
        mAdapter.initData();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void checkEmptyTip() {
        // The empty tip is shown exactly when contains(1) returns false.
        mEmptyTipView.setEmpty(!mAdapter.contains(1));
    }

    public void showNetworkTip() {
        if (mNetworkRunnable == null) {
            return;
        }
        // The runnable reads the connection state again when it runs, not when it is posted.
        // Example: a disconnect at t=0 schedules a check for t=10 s. A reconnect event at t=3 s
        // removes that check and hides the strip at once, so a short outage never shows the
        // warning. Removing callbacks first keeps at most one check pending.
        if (App.isConnected() == false) {
            mHandler.removeCallbacks(mNetworkRunnable);
            mHandler.postDelayed(mNetworkRunnable, 10000);
        } else {
            mHandler.removeCallbacks(mNetworkRunnable);
            mHandler.post(mNetworkRunnable);
        }
    }

    private void getPlayerList() {
        // Nearby players are fetched only when the Handler exists, location is enabled and
        // Permissions.check returns true. Otherwise no fetch runs and no five-minute cycle starts.
        if (mHandler == null || !ApolloUtils.isLocationEnabled(getBaseActivity())) {
            return;
        }
        if (!Permissions.check(getBaseActivity(), 1011, false)) {
            return;
        }
        // A plain post is enough to avoid two chains. If a delayed run is already pending, this
        // immediate run calls postPlayerRunnable, which removes the pending one before scheduling
        // the next.
        mHandler.post(mPlayerRunnable);
    }

    private Runnable mNetworkRunnable = () -> {
        if (mNetworkTipView != null) {
            if (App.isConnected()) {
                mNetworkTipView.setVisibility(View.GONE);
            } else {
                mNetworkTipView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sends latitude, longitude, the fixed coordinate-system string "GCJ02" and the user's gender
     * to locationApi. A failed response shows its description as a toast, and a null or empty list
     * leaves the adapter unchanged. A non-empty list becomes the adapter header and triggers a
     * full redraw. After that, checkList, keyed by each NearbyUserData uid, can ask for position 0
     * alone to be redrawn when it reports true.
     */
    private Runnable mPlayerRunnable = () -> {
        CommonGeneralReqData extra = new CommonGeneralReqData();
        extra.put("lat", AppData.getLatitude());
        extra.put("lon", AppData.getLongitude());
        extra.put("coo", "GCJ02");
        extra.put("sex", AppData.getGender());
        API.locationApi((code, resp) -> {
            if (!resp.isSuccess()) {
                showToast(resp.getDesc());
            } else {
                List<NearbyUserData> list = ((GetNearbyPeopleRespData) resp).getList();
                if (list == null || list.isEmpty()) {
                    return;
                }
                mAdapter.setHeader(list);
                mAdapter.notifyDataSetChanged();
                Cache.getUserRepository().checkList(result -> {
                    if (result) {
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(0);
                        }
                    }
                }, list, NearbyUserData::getUid);
            }
        }, (byte) 96, extra);
        // Runs as soon as the request is issued, not inside the callback. The five-minute cycle
        // therefore continues after failures and empty results.
        postPlayerRunnable();
    };

    /**
     * The single body behind the debounced redraw. It does nothing if the adapter has not been
     * built.
     */
    private Runnable mNotifyRunnable = () -> {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    };

    // Refreshes the nearby players again after five minutes.
    private void postPlayerRunnable() {
        if (mHandler != null && mPlayerRunnable != null) {
            // Removing before posting keeps exactly one refresh pending. The delay works out as
            // 1000 * 60 * 5 = 300000 ms.
            mHandler.removeCallbacks(mPlayerRunnable);
            mHandler.postDelayed(mPlayerRunnable, 1000 * 60 * 5);
        }
    }

    @Override
    public void onAction(int id, final int pos, View view, Object... data) {
        // Negative positions are dropped. Action 1 goes to onChatClick and action 2 to
        // onChatPress. Action 3 reads a user id from data[0], which must be an Integer for the
        // cast to work. The id -1 opens the nearby list; any other id opens that user's home page.
        if (pos < 0) {
            return;
        }
        if (id == 1) {
            onChatClick(mAdapter.getChat(pos));
        } else if (id == 2) {
            onChatPress(mAdapter.getChat(pos));
        } else if (id == 3) {
            int userId = (int) data[0];
            if (userId == -1) {
                Navigation.startNearbyListActivity(getBaseActivity());
            } else {
                Navigation.startHomePageActivity(getBaseActivity(), 118, userId);
            }
        }
    }

    public void onChatClick(Chat item) {
        if (item == null) {
            return;
        }

        // Chat types other than -1, 9, 1, 2 and 3 fall through with no action. Only type -1 clears
        // its unread count here.
        switch (item.getChatType()) {
            case -1:
                // The database count is zeroed before the event is posted, so anything that
                // reloads from the database agrees with the 1448 update below.
                IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), item.getChatId(), 0);
                String extend = SimpleChatDBManager.getInstance().getExtend(AppData.getUid(), item.getChatId());
                if (!StringUtils.isEmpty(extend)) {
                    JSONObject extendJo = JsonUtils.toJsonObj(extend);
                    if (extendJo != null) {
                        // optInt returns 0 for a missing "target", so an extend without one goes
                        // to Navigator.go with the whole object. Only target 9 enters a game,
                        // using gameId and the extra string; optString gives an empty string when
                        // "extra" is absent. A blank or unparsable extend skips navigation but
                        // still clears the unread state.
                        if (extendJo.optInt("target") == 9) {
                            int gameId = extendJo.optInt("gameId");
                            String extra = extendJo.optString("extra");
                            GameManager.enterGame(getBaseActivity(), gameId, extra);
                        } else {
                            Navigator.go(getBaseActivity(), extendJo);
                        }
                    }
                }
                IMEvent event = new IMEvent();
                event.setId(1448);
                event.put("chatId", item.getChatId());
                event.put("count", 0);
                EventBus.getDefault().post(event);
                break;
            case 9:
                Navigation.startSystemNotificationActivity(getBaseActivity());
                break;
            case 1:
            case 2:
            case 3:
                Navigation.startChatRoomActivity(getBaseActivity(), this, item.getChatId(), item.getChatType());
                break;
        }
    }

    public void onChatPress(final Chat item) {
        // The array order fixes the listener positions: 0 toggles read state, 1 toggles pinning
        // and 2 deletes. Each label is picked from the chat's state when the menu opens.
        int[] data = new int[]{
                item.getUnreadCount() == 0 ? R.string.mm_item_mark_new : R.string.mm_item_mark_old,
                item.getTop() > 0 ? R.string.mm_item_cancel_top : R.string.mm_item_set_top,
                R.string.mm_item_delete_chat,
        };

        if (mMenuDialog == null) {
            mMenuDialog = new CenterMenuDialog(getActivity());
        }

        mMenuDialog.setIntData(data).refreshItem();
        // Setting the listener on every press replaces the one from an earlier press. The lambda
        // captures this item, so it acts on the state read when the menu opened.
        mMenuDialog.setListener((pos, str) -> {
            switch (pos) {
                case 0:
                    // An unread count of 0 is marked unread by writing a count of 1 and posting
                    // read=false. Any other count is cleared to 0 with read=true. The 1444 handler
                    // maps these back to the same counts, 1 and 0.
                    if (item.getUnreadCount() == 0) {
                        IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), item.getChatId(), 1);
                        IMEvent event = new IMEvent();
                        event.setId(1444);
                        event.put("chatId", item.getChatId());
                        event.put("read", false);
                        EventBus.getDefault().post(event);
                    } else {
                        IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), item.getChatId(), 0);
                        IMEvent event = new IMEvent();
                        event.setId(1444);
                        event.put("chatId", item.getChatId());
                        event.put("read", true);
                        EventBus.getDefault().post(event);
                    }
                    break;
                case 1:
                    // This code treats a top value greater than 0 as pinned. Unpinning writes 0,
                    // and pinning writes the current time in milliseconds, so a chat pinned later
                    // gets the larger value. Event 1445 carries the same value, and sortList runs
                    // after it.
                    if (item.getTop() > 0) {
                        IMChatDBManager.getInstance().updateTop(AppData.getUid(), item.getChatId(), 0L);
                        IMEvent event = new IMEvent();
                        event.setId(1445);
                        event.put("chatId", item.getChatId());
                        event.put("top", 0);
                        EventBus.getDefault().post(event);
                        showToast(R.string.cancel_top);
                    } else {
                        long top = System.currentTimeMillis();
                        IMChatDBManager.getInstance().updateTop(AppData.getUid(), item.getChatId(), top);
                        IMEvent event = new IMEvent();
                        event.setId(1445);
                        event.put("chatId", item.getChatId());
                        event.put("top", top);
                        EventBus.getDefault().post(event);
                        showToast(R.string.top_ok);
                    }
                    break;
                case 2:
                    deleteAChat(item);
                    break;
            }
        });
        mMenuDialog.show();
    }

    private void deleteAChat(final Chat item) {
        // Types 1 and 2 ask for confirmation first; every other type is deleted at once.
        switch (item.getChatType()) {
            case 1:
            case 2:
                showDeleteDialog(item);
                break;
            default:
                deleteChat(item);
        }
    }

    private void showDeleteDialog(final Chat item) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new MessageDialog(getActivity());
            mConfirmDialog.setTitleText(R.string.delete);
            mConfirmDialog.setConfirmBtn(R.string.delete);
            mConfirmDialog.setCancelBtn(R.string.cancel);
        }
        // The content and confirm action are set on every call, so a reused dialog always shows
        // the tip for the current chat type and deletes the current item.
        if (item.getChatType() == 1) {
            mConfirmDialog.setContent(R.string.delete_single_chat_tip);
        } else {
            mConfirmDialog.setContent(R.string.delete_group_chat_tip);
        }
        mConfirmDialog.setOnDialogConfirmListener(
                () -> deleteChat(item)
        );
        mConfirmDialog.show();
    }

    private void deleteChat(final Chat item) {
        // The draft, the message records and the chat row are removed first. For type 2, the group
        // row is always deleted, and when the state is -1 the member list and session are cleared
        // too. Event 1446 comes last; its handler removes the chat from the adapter and rechecks
        // the empty tip.
        Draft.getInstance().updateDraft(item.getChatId(), null);
        IMMessageDBManager.getInstance().clearRecord(AppData.getUid(), item.getChatId());
        IMChatDBManager.getInstance().deleteChat(AppData.getUid(), item.getChatId());
        if (item.getChatType() == 2) {
            if (item.getState() == -1) {
                IMMemberDBManager.getInstance().clear(AppData.getUid(), item.getChatId());
                AppData.deleteSession(2, item.getChatId());
            }
            IMGroupDBManager.getInstance().deleteGroup(AppData.getUid(), item.getChatId());
        }
        IMEvent event = new IMEvent();
        event.setId(1446);
        event.put("chatId", item.getChatId());
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelEvent(ChannelEvent event) {
        switch (event.getId()) {
            case 701: {
                // Event 701 re-runs the network check, applying the same 10-second delay when the
                // connection is down.
                showNetworkTip();
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent event) {
        switch (event.getId()) {
            case 801:
                // Event 801 only schedules the debounced redraw.
                notifyListChanged();
                break;
            case 802:
                if (mHandler != null) {
                    // Event 802 cancels every pending mHandler task, including the five-minute
                    // player cycle. That cycle restarts only when getPlayerList runs again from
                    // onActivityCreated or refreshFragment.
                    mHandler.removeCallbacksAndMessages(null);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        // Events that add, remove or clear chats call notifyDataSetChanged at once and then
        // checkEmptyTip. Events that only change sort keys, unread counts, pinning or content use
        // the debounced notifyListChanged.
        switch (event.getId()) {
            case 1401:
                if (mAdapter != null) {
                    mAdapter.updateList();
                    mAdapter.notifyDataSetChanged();
                    checkEmptyTip();
                }
                break;
            case 1402:
                if (mAdapter != null) {
                    checkEmptyTip();
                }
                break;
            case 1403:
                // Event 1403 runs the same add, sort-key update and re-sort as 1443, and also
                // refreshes the network strip.
                showNetworkTip();
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    String msgId = event.getString("moId");
                    long sortKey = event.getLong("sortKey");
                    mAdapter.addChat(chatId);
                    mAdapter.updateSortKey(chatId, msgId, sortKey);
                    mAdapter.sortList();
                    notifyListChanged();
                    checkEmptyTip();
                }
                break;
            case 1404:
            case 1405:
            case 1406:
            case 1421:
            case 1425:
            case 1426:
            case 1427:
            case 1428:
            case 1429:
            case 1432:
                if (mAdapter != null) {
                    notifyListChanged();
                }
                break;
            case 1430:
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    mAdapter.removeChat(chatId);
                    mAdapter.notifyDataSetChanged();
                    checkEmptyTip();
                }
                break;
            case 1440:
            // Events 1440 and 1441 add a chat and re-sort, but carry no sort key.
            case 1441:
                if (mAdapter != null) {
                    mAdapter.addChat(event.getString("chatId"));
                    mAdapter.sortList();
                    mAdapter.notifyDataSetChanged();
                    checkEmptyTip();
                }
                break;
            case 1442:
            // Events 1442 and 1447 update the sort key of a listed chat without adding it first.
            case 1447:
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    String msgId = event.getString("moId");
                    long sortKey = event.getLong("sortKey");
                    mAdapter.updateSortKey(chatId, msgId, sortKey);
                    mAdapter.sortList();
                    notifyListChanged();
                }
                break;
            case 1443:
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    String msgId = event.getString("moId");
                    long sortKey = event.getLong("sortKey");
                    mAdapter.addChat(chatId);
                    mAdapter.updateSortKey(chatId, msgId, sortKey);
                    mAdapter.sortList();
                    notifyListChanged();
                    checkEmptyTip();
                }
                break;
            case 1444:
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    // A read chat gets no unread mark, an unread one gets a single mark.
                    int count = event.getBoolean("read") ? 0 : 1;
                    mAdapter.updateUnread(chatId, count);
                    notifyListChanged();
                }
                break;
            case 1445:
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    long top = event.getLong("top");
                    // The top value arrives as a long, matching the 0 or timestamp written in
                    // onChatPress.
                    mAdapter.updateTop(chatId, top);
                    mAdapter.sortList();
                    notifyListChanged();
                }
                break;
            case 1446:
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    mAdapter.removeChat(chatId);
                    mAdapter.notifyDataSetChanged();
                    checkEmptyTip();
                }
                break;
            case 1448:
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    // Event 1448 comes from onChatClick with a count of 0.
                    int count = event.getInt("count");
                    mAdapter.updateUnread(chatId, count);
                    notifyListChanged();
                }
                break;
            case 1449:
                if (mAdapter != null) {
                    notifyListChanged();
                }
                break;
            case 1460:
            case 1461:
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    // The value passed as the message content is read from the "newId" key.
                    String content = event.getString("newId");
                    mAdapter.updateMessage(chatId, content);
                    notifyListChanged();
                }
                break;
            case 1462:
                if (mAdapter != null) {
                    String chatId = event.getString("chatId");
                    // This is the three-argument overload of updateUnread, called with null and 0.
                    mAdapter.updateUnread(chatId, null, 0);
                    notifyListChanged();
                }
                break;
            case 1463:
                if (mAdapter != null) {
                    // Event 1463 empties the whole list, redraws at once and shows the empty tip
                    // when contains(1) is now false.
                    mAdapter.clearChat();
                    mAdapter.notifyDataSetChanged();
                    checkEmptyTip();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(GroupEvent event) {
        switch (event.getId()) {
            case 1:
                if (mAdapter != null) {
                    notifyListChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
                if (mAdapter != null) {
                    notifyListChanged();
                }
                break;
            case 503:
                // Event 503 also refreshes the network strip before the debounced redraw.
                showNetworkTip();
                if (mAdapter != null) {
                    notifyListChanged();
                }
                break;
            case 504:
                if (mAdapter != null) {
                    notifyListChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2001: {
                if (mAdapter != null) {
                    notifyListChanged();
                }
            }
            break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        switch (event.getId()) {
            case 1104: {
                int userId = event.getInt("userId");
                // Non-positive user ids are ignored. The chat id is the decimal string of the user
                // id, so user 42 removes chat "42". No empty-tip check follows this removal.
                if (userId <= 0) {
                    return;
                }
                if (mAdapter != null) {
                    String chatId = String.valueOf(userId);
                    mAdapter.removeChat(chatId);
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    private void notifyListChanged() {
        // Debounces redraws. Example: three events within 100 ms each cancel the previous post, so
        // only one notifyDataSetChanged runs, 100 ms after the last event. Without mHandler no
        // redraw is scheduled.
        if (mHandler != null) {
            mHandler.removeCallbacks(mNotifyRunnable);
            mHandler.postDelayed(mNotifyRunnable, 100);
        }
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Clearing the queue first stops the debounced, network and player runnables from
            // touching views or the adapter after destruction. The dialogs are dismissed and
            // dropped next, and unregistering comes before super.onDestroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }

        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
