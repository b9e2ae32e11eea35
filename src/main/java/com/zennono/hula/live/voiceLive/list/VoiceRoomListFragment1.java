/*
 * Shows voice rooms in a two-column grid with pull-to-refresh and automatic load-more. Each page
 * is fetched through API.liveApi with request id -49. The reply handler replaces or appends the
 * adapter's contents according to mFromStart, saves the rooms to the cache, and keeps the last
 * item's score as the start of the next page. Tapping the header opens another room list. Tapping
 * a room stores its id and enters it once permission 1013 is granted, either at once or in
 * onRequestPermissionsResult, unless the RTC engine is in use. EventBus events cause full rebinds.
 */
package com.zennono.hula.live.voiceLive.list;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.zennono.hula.core.data.GetVoiceRoomListRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.live.R;
import com.zennono.hula.rtc.RtcManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceRoomListFragment1 extends BaseFragment implements HttpReceiver,
    XSwipeRefreshListener, XSwipeLoadMoreListener, SimpleOnItemClickListener {

  private VoiceRoomListAdapter1 mAdapter;
  private XSwipeLayout mSwipeLayout;
  private RecyclerView mRecyclerView;
  /**
   * mRequesting blocks overlapping swipe requests. mFromStart records whether the single pending
   * reply should replace or append.
   */
  private boolean mRequesting, mFromStart;
  /**
   * The score of the last listed item, sent as the start of the next page. A refresh sends 0
   * instead.
   */
  private double mStartScore;
  /**
   * Keeps the tapped room id across the permission request, so enterLiveRoom can still use it in
   * the permission callback.
   */
  private int mTempRid;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The subscription lasts from onCreate to onDestroy, which can be before the adapter exists.
    // The event handlers therefore check mAdapter for null.
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return setContentView(inflater, R.layout.fragment_voice_room_list_layout, container);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mSwipeLayout = findView(R.id.swipe_layout);
    mSwipeLayout.setRefreshListener(this);
    mSwipeLayout.setLoadMoreListener(this);
    mSwipeLayout.setRefreshEnabled(true);
    mSwipeLayout.setLoadMoreEnabled(true);
    mSwipeLayout.setScrollContentOnLoaded(true);
    mSwipeLayout.setAutoLoadMoreEnabled(true);
    mSwipeLayout.setOverScrollEnabled(true);
    mSwipeLayout.setOverScrollDragEnabled(true);
    mRecyclerView = findView(R.id.swipe_content_view);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    GridLayoutManager gm = new GridLayoutManager(getBaseActivity(), 2);
    // the header item spans the full width
    gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int pos) {
        return (pos == 0) ? 2 : 1;
      }
    });
    mRecyclerView.setLayoutManager(gm);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The adapter is created before the first request, so the reply always has an adapter to fill.
    initAdapter();
    getList();
  }

  @Override
  public void onSwipeRefresh() {
    // A swipe is dropped while a request is pending. Its indicator is stopped when that pending
    // reply arrives.
    if (!mRequesting) {
      getRoomList(true);
    }
  }

  @Override
  public void onSwipeLoadMore() {
    if (!mRequesting) {
      getRoomList(false);
    }
  }

  private void initAdapter() {
    mAdapter = new VoiceRoomListAdapter1(getBaseActivity(), this);
    mRecyclerView.setAdapter(mAdapter);
  }

  private void getList() {
    showLoadingDialog(R.string.get_data_now);
    getRoomList(true);
  }

  private void getRoomList(boolean first) {
    mRequesting = true;
    mFromStart = first;
    CommonGeneralReqData data = CommonGeneralReqData.newInstance();
    // For example, a refresh sends 0, and a load-more sends the score stored by updateScore after
    // the previous page.
    data.setStart(mFromStart ? 0 : mStartScore);
    // The byte -49 widens to the int -49 that onReceiveResult matches.
    API.liveApi(this, (byte) -49, data);
  }

  @Override
  public void onItemClick(int position) {
    // Position 0 is the header. Checking position > 0 also filters out NO_POSITION (-1).
    if (position == 0) {
      Navigation.startVoiceUserRoomListActivity(getBaseActivity());
    } else if (position > 0) {
      mTempRid = mAdapter.getItem(position).getRid();
      // If the check passes, the room opens now. Otherwise entry waits for
      // onRequestPermissionsResult with the same code 1013.
      if (Permissions.check(getBaseActivity(), this, 1013, true)) {
        enterLiveRoom();
      }
    }
  }

  @Override
  public void onReceiveResult(int requestId, BaseRespData data) {
    if (requestId == -49) {
      // The loading dialog, the request flag and both swipe indicators are reset whether or not
      // the call succeeded.
      dismissLoadingDialog();
      mRequesting = false;
      mSwipeLayout.stopRefresh();
      mSwipeLayout.stopLoadMore();
      if (data.isSuccess()) {
        GetVoiceRoomListRespData respData = (GetVoiceRoomListRespData) data;
        // The page is saved to the room repository and event 507 is posted before the adapter is
        // updated.
        Cache.getRoomRepository().save(respData.getList());
        CacheEvent event = new CacheEvent();
        event.setId(507);
        EventBus.getDefault().post(event);
        if (mFromStart) {
          mAdapter.updateList(respData.getList());
        } else {
          mAdapter.addList(respData.getList());
        }
        mAdapter.notifyDataSetChanged();
        // Load-more is turned off once the reply marks the last page, and turned back on by any
        // reply that does not.
        mSwipeLayout.setLoadMoreEnabled(!respData.isLastFlag());
        // Passes the list to the user repository together with each room's owner accessor.
        Cache.getUserRepository().checkList(respData.getList(), RoomObject::getOwner);
        // Runs after the adapter is updated, so it reads the last entry of the new contents.
        updateScore();
      } else {
        showToast(data.getDesc());
      }
    }
  }

  private void updateScore() {
    int index = mAdapter.getItemCount() - 1;
    // If a refresh returns no rooms, the last item is the header placeholder, and its score
    // becomes the next start.
    mStartScore = mAdapter.getItem(index).getScore();
  }

  private void enterLiveRoom() {
    // Nothing is entered until a room with a positive id has been tapped.
    if (mTempRid <= 0) {
      return;
    }
    // Engine types 1 and 3 each block entry with their own toast, and any other type continues.
    if (RtcManager.getEngineType() == 1) {
      showToast(R.string.engine_occupied_tip_call_live);
      return;
    } else if (RtcManager.getEngineType() == 3) {
      showToast(R.string.engine_occupied_tip_game_live);
      return;
    }
    Navigation.startVoiceLiveActivity(getBaseActivity(), mTempRid);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only code 1013, the one used in onItemClick, leads to entering a room.
    if (requestCode == 1013) {
      if (Permissions.granted(grantResults)) {
        enterLiveRoom();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCacheEvent(CacheEvent event) {
    int id = event.getId();
    // Events 501 and 502 rebind the whole list. The null check covers events that arrive before
    // onActivityCreated.
    if (id == 501 || id == 502) {
      if (mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserEvent(UserEvent event) {
    int id = event.getId();
    if (id == 2001) {
      if (mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVoiceEvent(VoiceEvent event) {
    int eventId = event.getId();
    if (eventId == 2101 ||
            eventId == 2103 ||
            eventId == 2104) {
      if (mAdapter != null) {
        // These three voice event ids cause a full rebind, the same as the cache and user events.
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onDestroy() {
    // Unregistering here ends event delivery that began in onCreate.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
