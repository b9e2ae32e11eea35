/*
 * Shows the current user's voice rooms in one list built by a chain of three requests: the user's
 * own rooms, then joined rooms, then followed rooms. mRoomType holds the current stage. Each
 * successful response in onReceiveResult advances the stage and calls getRoomList again, while
 * load-more repeats the current stage using the running offsets mRoomList1 and mRoomList2.
 * mRequesting makes the swipe callbacks ignore gestures while a chain is in flight. Tapping a room
 * passes a permission check and an RTC engine-type check before the room opens, and EventBus
 * events either redraw the rows or restart the chain.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserVoiceRoomListRespData;
import com.zennono.hula.core.data.GetUserVoiceRoomRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.adapter.UserVoiceRoomListAdapter;
import com.zennono.hula.rtc.RtcManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as HTTP receiver, swipe listener, adapter action listener and click listener at once, so
 * every callback lands on this one instance and shares its paging fields.
 */
public class VoiceUserRoomListActivity extends BaseActivity implements HttpReceiver, XSwipeRefreshListener,
        XSwipeLoadMoreListener, SimpleViewListener, View.OnClickListener {

    /**
     * Stages of the loading chain, in the order they run; ROOM_END shares the default branch of
     * getRoomList, which sends nothing.
     */
    private static final int ROOM_START = 1;
    private static final int ROOM_JOINED = 2;
    private static final int ROOM_FOLLOWED = 3;
    private static final int ROOM_END = 5;

    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private UserVoiceRoomListAdapter mAdapter;
    private View mEmptyView;

    private int mRoomType = ROOM_START;
    /**
     * Number of joined rooms received so far, used as the start offset of the next joined page;
     * reset to 0 each time the own-room stage succeeds.
     */
    private int mRoomList1;
    /**
     * Same running offset for followed rooms, also reset by the own-room stage.
     */
    private int mRoomList2;

    /**
     * Set when a request is sent and cleared when a stage stops, either on failure or when waiting
     * for the next page; swipe callbacks do nothing while it is true.
     */
    private boolean mRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_voice_room_layout);
        initActionBar(true, R.string.user_voice_room_list_title);

        initView();
        initAdapter();

        getList();
        // Registered right after the first request is sent; onDestroy unregisters it before the
        // activity is torn down.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setScrollContentOnLoaded(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);

        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(false);

        // Refresh and load-more start disabled; responses enable them once there is data, through
        // the own-room result or checkEmptyView.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(false);

        mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        int px = ScreenUtils.dipToPx(this, 6);
        mRecyclerView.addItemDecoration(new SpacingDecoration(px, RecyclerView.VERTICAL));

        mEmptyView = findView(R.id.voice_room_empty_view);
        findView(R.id.voice_room_recommend_button).setOnClickListener(this);
    }

    private void initAdapter() {
        mAdapter = new UserVoiceRoomListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Only the initial load shows the loading dialog; every branch that ends a stage dismisses it,
     * so swipe-driven reloads are harmless.
     */
    private void getList() {
        showLoadingDialog(R.string.get_data_now);
        getRoomList(true);
    }

    /**
     * refresh true asks for a page from offset 0, false continues from the running count; the
     * own-room stage ignores the flag. In ROOM_END only the swipe indicators are stopped, which
     * ends a load-more gesture after the last page.
     */
    private void getRoomList(boolean refresh) {
        switch (mRoomType) {
            case ROOM_START:
                mRequesting = true;
                getUserRoomList();
                break;
            case ROOM_JOINED:
                mRequesting = true;
                getJoinedRoomList(refresh);
                break;
            case ROOM_FOLLOWED:
                mRequesting = true;
                getFollowedRoomList(refresh);
                break;
            case ROOM_END:
            default:
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                break;
        }
    }

    private void getUserRoomList() {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("uid", AppData.getUid());
        // The same request code comes back as reqCode in onReceiveResult and selects the matching
        // case there.
        API.liveApi(this, (byte) -53, reqData);
    }

    private void getJoinedRoomList(boolean refresh) {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        // For example, after two joined pages of 20 rooms each, a load-more sends start 40.
        reqData.setStart(refresh ? 0 : mRoomList1);
        API.liveApi(this, (byte) -56, reqData);
    }

    private void getFollowedRoomList(boolean refresh) {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.setStart(refresh ? 0 : mRoomList2);
        API.liveApi(this, (byte) -55, reqData);
    }

    /**
     * Restarts the whole chain from the own-room stage; the adapter is cleared only when that
     * first response succeeds, not here.
     */
    @Override
    public void onSwipeRefresh() {
        if (!mRequesting) {
            mRoomType = ROOM_START;
            getRoomList(true);
        }
    }

    /**
     * Continues whichever stage mRoomType currently holds.
     */
    @Override
    public void onSwipeLoadMore() {
        if (!mRequesting) {
            getRoomList(false);
        }
    }

    /**
     * Each successful case saves the rooms to the room repository and posts a CacheEvent with id
     * 507 before touching the adapter. Every failure branch clears mRequesting, stops both
     * indicators, dismisses the dialog and shows the server's description, but leaves mRoomType
     * unchanged, so the next load-more retries the same stage.
     */
    @Override
    public void onReceiveResult(int reqCode, BaseRespData data) {
        switch (reqCode) {
            case -53:
                if (data.isSuccess()) {
                    GetUserVoiceRoomRespData roomRespData = (GetUserVoiceRoomRespData) data;
                    // 缓存主播房间数据
                    Cache.getRoomRepository().save(roomRespData.getList());
                    CacheEvent cacheEvent = new CacheEvent();
                    cacheEvent.setId(507);
                    EventBus.getDefault().post(cacheEvent);

                    // Clearing here rather than at swipe time keeps the old rows visible until
                    // fresh own-room data arrives.
                    mAdapter.clearList();
                    mAdapter.addOwnerRoomList(roomRespData.getList());
                    mAdapter.notifyDataSetChanged();
                    mSwipeLayout.setLoadMoreEnabled(true);
                    // 主播拉取完成，接着拉取加入的直播间列表
                    mRoomType = ROOM_JOINED;
                    // Both offsets go back to 0 so the joined and followed stages page again from
                    // the beginning.
                    mRoomList1 = 0;
                    mRoomList2 = 0;
                    // Goes straight on to the joined stage with mRequesting still true, so no
                    // swipe can interleave.
                    getRoomList(true);
                } else {
                    mRequesting = false;
                    mSwipeLayout.stopRefresh();
                    mSwipeLayout.stopLoadMore();
                    dismissLoadingDialog();
                    showToast(data.getDesc());
                }
                break;

            case -56:
                if (data.isSuccess()) {
                    GetUserVoiceRoomListRespData dataList = (GetUserVoiceRoomListRespData) data;
                    // 缓存房间数据
                    Cache.getRoomRepository().save(dataList.getList());
                    CacheEvent cacheEvent = new CacheEvent();
                    cacheEvent.setId(507);
                    EventBus.getDefault().post(cacheEvent);

                    List<RoomObject> list = dataList.getList();
                    if (list != null && !list.isEmpty()) {
                        mRoomList1 += list.size();
                        mAdapter.addJoinedRoomList(list);
                        mAdapter.notifyDataSetChanged();
                    }

                    // 加入的直播间拉取完成接着拉取关注的直播间列表
                    if (mRoomList1 >= dataList.getCount()) {
                        mRoomType = ROOM_FOLLOWED;
                        getRoomList(true);
                    } else {
                        mRequesting = false;
                        mSwipeLayout.stopRefresh();
                        mSwipeLayout.stopLoadMore();
                        dismissLoadingDialog();
                        checkEmptyView();
                    }
                } else {
                    mRequesting = false;
                    mSwipeLayout.stopRefresh();
                    mSwipeLayout.stopLoadMore();
                    dismissLoadingDialog();
                    showToast(data.getDesc());
                }
                break;

            case -55:
                if (data.isSuccess()) {
                    GetUserVoiceRoomListRespData dataList = (GetUserVoiceRoomListRespData) data;
                    // 缓存房间数据
                    Cache.getRoomRepository().save(dataList.getList());
                    CacheEvent cacheEvent = new CacheEvent();
                    cacheEvent.setId(507);
                    EventBus.getDefault().post(cacheEvent);

                    List<RoomObject> list = dataList.getList();
                    if (list != null && !list.isEmpty()) {
                        mRoomList2 += list.size();
                        mAdapter.addFollowedRoomList(list);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Reaching the total sets ROOM_END, so later load-more calls fall into the
                    // branch that sends nothing.
                    if (mRoomList2 >= dataList.getCount()) {
                        mRoomType = ROOM_END;
                        mSwipeLayout.setLoadMoreEnabled(false);
                    }
                    // Runs after the load-more flag is set, so its result decides the final
                    // enabled state of refresh and load-more.
                    checkEmptyView();

                    mRequesting = false;
                    mSwipeLayout.stopRefresh();
                    mSwipeLayout.stopLoadMore();
                    dismissLoadingDialog();
                } else {
                    mRequesting = false;
                    mSwipeLayout.stopRefresh();
                    mSwipeLayout.stopLoadMore();
                    dismissLoadingDialog();
                    showToast(data.getDesc());
                }
                break;
        }
    }

    /**
     * Uses the adapter's contains with the keys "group_3" and "group_2" and the value 1. If either
     * key matches, the list is shown and swiping is enabled. Otherwise the empty view with its
     * recommend button appears and both swipe actions are turned off.
     */
    private void checkEmptyView() {
        boolean isOwner = mAdapter.contains("group_3", 1);
        boolean isJoined = mAdapter.contains("group_2", 1);
        if (isOwner || isJoined) {
            mEmptyView.setVisibility(View.GONE);
            mSwipeLayout.setRefreshEnabled(true);
            mSwipeLayout.setLoadMoreEnabled(true);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mSwipeLayout.setRefreshEnabled(false);
            mSwipeLayout.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_room_recommend_button) { // 去推荐
            Navigation.startVoiceRecommendRoomListActivity(this);
        }
    }

    /**
     * Action 2 opens the tapped room and action 1 opens room creation; other actions are ignored.
     */
    @Override
    public void onAction(int action, int position, View view, Object... extra) {
        switch (action) {
            case 2:
                if (position >= 0) {
                    RoomObject roomObject = (RoomObject) mAdapter.getItem(position).getData();
                    // The id is kept in a field because entering may be deferred until the
                    // permission callback for request 1013 arrives.
                    mTempRid = roomObject.getRid();
                    // If check returns false, onRequestPermissionsResult calls enterLiveRoom
                    // later, once request 1013 is granted.
                    if (Permissions.check(this, 1013, true)) {
                        enterLiveRoom();
                    }
                }
                break;

            case 1:
                Navigation.startCreateVoiceRoomActivity(this);
                break;
        }
    }

    private int mTempRid;

    /**
     * Does nothing for a non-positive id; engine types 1 and 3 each block entry with their own
     * toast, and any other type opens the room.
     */
    private void enterLiveRoom() {
        if (mTempRid <= 0) return;

        if (RtcManager.getEngineType() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        }
        if (RtcManager.getEngineType() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(this, mTempRid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1013 && Permissions.granted(grantResults)) {
            enterLiveRoom();
        }
    }

    /**
     * Cache events 501 and 502 only redraw the current rows; nothing is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int id = event.getId();
        switch (id) {
            case 501:
            case 502:
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        int id = event.getId();
        switch (id) {
            case 2001:
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Events 2101, 2102 and 2104 restart the chain through onSwipeRefresh, which is skipped while
     * a request is in flight; 2103 only redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvent event) {
        switch (event.getId()) {
            case 2101:
            case 2102:
            case 2104:
                onSwipeRefresh();
                break;

            case 2103:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
