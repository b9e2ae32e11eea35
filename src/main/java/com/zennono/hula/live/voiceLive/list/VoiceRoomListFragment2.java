/*
 * Shows the voice-room lobby: a ranking block, a tag selector and a paged list of rooms. The data
 * comes from two API requests and stays current through cache, user and voice events. On start the
 * ranking request goes out first, and only its successful response sends the first room-list
 * request, so the adapter has ranks and the current tag before any rooms arrive. Room pages are
 * requested with the current tag and a score cursor: pull-to-refresh restarts at zero, and
 * load-more continues from the last room's score. View holders report taps through onAction, which
 * switches the tag, opens a ranking screen, or enters a room after a permission check.
 */
package com.zennono.hula.live.voiceLive.list;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetCharmRankListRespData;
import com.zennono.hula.core.data.GetVoiceRoomListRespData;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.db.mgt.TagDBManager;
import com.zennono.hula.core.db.model.LiveTag;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.rtc.RtcManager;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 语音大厅
 */
public class VoiceRoomListFragment2 extends BaseFragment implements HttpReceiver,
        SimpleViewListener, XSwipeRefreshListener, XSwipeLoadMoreListener {

    private VoiceRoomListAdapter2 mAdapter;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    /**
     * mRequesting is true from the moment a room-list request is sent until its response arrives,
     * and it blocks refresh, load-more and tag switches meanwhile. mFromStart remembers which kind
     * of request is pending so the response handler can pass it on to the adapter.
     */
    private boolean mRequesting, mFromStart;
    /**
     * Score of the last room received, sent as the start value of the next load-more request.
     */
    private double mStartScore;
    /**
     * Tag id sent as listType; it starts as the database default and changes when a tag is tapped.
     */
    private int mLiveTag;
    /**
     * Room id held between the tap and the permission result, so enterLiveRoom can still run later
     * from onRequestPermissionsResult.
     */
    private int mTempRid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; because this runs before the adapter
        // exists, every subscriber below checks mAdapter for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_voice_room_list_layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
         * SwipeLayout
         */
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setRefreshEnabled(true);  // 启用下拉刷新功能
        mSwipeLayout.setLoadMoreEnabled(true); // 启用上拉加载功能
        mSwipeLayout.setScrollContentOnLoaded(true); // 加载更新后, RecyclerView滚动到刷新items
        mSwipeLayout.setAutoLoadMoreEnabled(true);  // 滑动到RecyclerView底部时自动加载更多
        mSwipeLayout.setOverScrollEnabled(true);    // 当滑动到RecyclerView的Header或者Footer时, 是否能够越界滑动
        mSwipeLayout.setOverScrollDragEnabled(true); // OverScroll滑动过程中, 是否有拖动View等的效果
        /*
         * RecyclerView
         */
        mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        int margin = ScreenUtils.dipToPx(getBaseActivity(), 8);
        // 8 dp is converted to pixels for the current screen density before it is given to the
        // decoration.
        mRecyclerView.addItemDecoration(new SpacingDecoration(margin, 1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before the request goes out, because the ranking response writes
        // into it.
        initAdapter();
        getRankingList(); // 默认请求排行榜
    }

    private void initAdapter() {
        // The default tag is read here but reaches the adapter only when the ranking response
        // arrives, through updateLiveTag.
        mLiveTag = TagDBManager.getInstance().getDefault();
        mAdapter = new VoiceRoomListAdapter2(getBaseActivity(), this);
        mAdapter.initData();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getRankingList() {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        // Only the ranking list is requested here; the room list follows from its success branch
        // in onReceiveResult.
        API.userApi(this, (byte) -87, reqData);
    }

    private void getRoomList(boolean fromStart) {
        // Set before the call so that a second swipe cannot send a duplicate request; it is
        // cleared in the response handler whether the request succeeded or failed.
        mRequesting = true;
        mFromStart = fromStart;
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        // A request from the start sends 0; otherwise it sends the cursor, e.g. after a page whose
        // last room has score 60, load-more sends start 60.
        reqData.setStart(mFromStart ? 0 : mStartScore);
        reqData.put("listType", mLiveTag);
        API.liveApi(this, (byte) -49, reqData);
    }

    @Override
    public void onSwipeRefresh() {
        if (!mRequesting) {
            getRoomList(true);
        }
    }

    /**
     * Load-more continues from mStartScore; like refresh, it does nothing while a room request is
     * pending.
     */
    @Override
    public void onSwipeLoadMore() {
        if (!mRequesting) {
            getRoomList(false);
        }
    }

    /**
     * Both requests answer here; the protocol value selects the branch, and the response is cast
     * to the matching response type.
     */
    @Override
    public void onReceiveResult(int protocol, BaseRespData data) {
        switch (protocol) {
            case -49: {
                // The pending flag and both swipe indicators are reset before success is checked,
                // so after a failed page the list still accepts a new swipe.
                dismissLoadingDialog();

                mRequesting = false;
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();

                if (data.isSuccess()) {
                    GetVoiceRoomListRespData resp = (GetVoiceRoomListRespData) data;
                    // Rooms are saved to the room cache and a CacheEvent is posted before the
                    // adapter receives them.
                    Cache.getRoomRepository().save(resp.getList());
                    CacheEvent event = new CacheEvent();
                    event.setId(507);
                    EventBus.getDefault().post(event);

                    mAdapter.setRoomList(mFromStart, resp.getList());
                    mAdapter.notifyDataSetChanged();
                    // When the server marks a page as the last one, load-more is switched off; a
                    // later refresh turns it back on only if that page is not marked last.
                    mSwipeLayout.setLoadMoreEnabled(!resp.isLastFlag());

                    // 检查房主用户是否在缓存中
                    Cache.getUserRepository().checkList(resp.getList(), RoomObject::getOwner);
                    // 更新排序依据
                    updateScore(resp.getList());
                } else {
                    showToast(data.getDesc());
                }
                break;
            }
            case -87: {
                if (data.isSuccess()) {
                    // Key 0 holds ranked rooms looked up by rid, and keys 1 and 2 hold ranked
                    // users looked up by uid, matching the three cards in
                    // VoiceRoomListTopsViewHolder.
                    Map<Integer, List<RankingItemData>> rankingMap = ((GetCharmRankListRespData) data).getRankMap();
                    checkRankingList(rankingMap);

                    // Ranks and tag are set in the adapter before the first room request goes out;
                    // if the ranking request fails, no room list is requested until the user
                    // refreshes.
                    mAdapter.updateRankList(rankingMap);
                    mAdapter.updateLiveTag(mLiveTag);
                    // 后续请求房间数据
                    getRoomList(true);
                } else {
                    showToast(data.getDesc());
                }
                break;
            }
        }
    }

    /**
     * Checks every ranked room or user against its cache; each callback redraws only the ranking
     * block, and only when the check reports a change. Keys that are absent are skipped.
     */
    private void checkRankingList(Map<Integer, List<RankingItemData>> rankingMap) {
        if (rankingMap.containsKey(0)) {
            Cache.getRoomRepository().checkList(changed -> {
                if (changed) {
                    mAdapter.refreshRankBlock();
                }
            }, rankingMap.get(0), RankingItemData::getRid);
        }
        if (rankingMap.containsKey(1)) {
            Cache.getUserRepository().checkList(changed -> {
                if (changed) {
                    mAdapter.refreshRankBlock();
                }
            }, rankingMap.get(1), RankingItemData::getUid);
        }
        if (rankingMap.containsKey(2)) {
            Cache.getUserRepository().checkList(changed -> {
                if (changed) {
                    mAdapter.refreshRankBlock();
                }
            }, rankingMap.get(2), RankingItemData::getUid);
        }
    }

    /**
     * 更新排序依据
     */
    private void updateScore(List<RoomObject> roomList) {
        // A null or empty page keeps the old cursor, so the next load-more asks from the same
        // position again.
        if (roomList != null && !roomList.isEmpty()) {
            // The last room of the page sets the cursor, e.g. scores 90, 75, 60 give 60.
            mStartScore = roomList.get(roomList.size() - 1).getScore();
        }
    }

    @Override
    public void onAction(int action, int position, View v, Object... params) {
        switch (action) {
            case 1: {
                // Action 1 comes from a ranking card and carries its index 0, 1 or 2.
                int position0 = (int) params[0];
                Navigation.startRankingListActivity(getBaseActivity(), position0);
                break;
            }
            case 2: {
                // Tag switches are ignored while a room request is pending, so a new first page is
                // not requested on top of a pending one.
                if (!mRequesting) {
                    LiveTag liveTag = (LiveTag) params[0];
                    // The tag is stored before getRoomList is called, because getRoomList reads
                    // mLiveTag into listType.
                    mLiveTag = liveTag.getTid();
                    getRoomList(true);
                    mAdapter.updateLiveTag(mLiveTag);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 3: {
                RoomObject room = (RoomObject) params[0];
                if (room != null) {
                    // Kept in a field because entering the room may have to wait for the
                    // permission dialog.
                    mTempRid = room.getRid();
                    // If the permission is already granted, the room opens now; otherwise the
                    // result arrives in onRequestPermissionsResult with the same code 1013.
                    if (Permissions.check(getBaseActivity(), this, 1013, true)) {
                        enterLiveRoom();
                    }
                }
                break;
            }
        }
    }

    private void enterLiveRoom() {
        // Nothing happens without a positive room id.
        if (mTempRid <= 0) return;
        // Engine types 1 and 3 each block entry and show their own tip; any other type lets the
        // room open.
        if (RtcManager.getEngineType() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        }
        if (RtcManager.getEngineType() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(getBaseActivity(), mTempRid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1013, the one used for a room tap, leads to entering the room, and
        // only when the permission is granted.
        if (requestCode == 1013) {
            if (Permissions.granted(grantResults)) {
                enterLiveRoom();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int eventID = event.getId();
        // Only these ids trigger a full redraw; other cache events, including the 507 this
        // fragment posts itself, are ignored here.
        if (eventID == 501 || eventID == 502) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        int id = event.getId();
        // This id redraws every row, so rows bind the current data again.
        if (id == 2001) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvent event) {
        int id = event.getId();
        // Any of these three ids redraws every row.
        if (id == 2101 || id == 2103 || id == 2104) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no events are delivered to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
