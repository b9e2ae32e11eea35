/*
 * Shows nearby users in a three-column grid with pull-to-refresh and manual load-more. A refresh
 * asks for page 1 and replaces the list; load-more asks for the next page and appends it. The
 * server's last-page flag stops further paging. Before loading, checkLocation needs location
 * services and permission 1011. A fresh location fix is taken only after that permission is
 * granted at runtime; all other requests use the coordinates stored in AppData. mRequesting keeps
 * requests from overlapping, and cache and user events from the event bus redraw the grid.
 */
package com.zennono.hula.contact;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.area.LocationService;
import com.zennono.hula.contact.adapter.NearbyAdapter;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetNearbyPeopleRespData;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 附近的人列表界面
 */
public class NearbyListActivity extends BaseActivity implements HttpReceiver, XSwipeRefreshListener,
        XSwipeLoadMoreListener, View.OnClickListener {

    private NearbyAdapter mAdapter;

    private EmptyTipView mEmptyTipView;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private MessageDialog mPermissionDialog;

    /**
     * The last page loaded: set to 1 after a replacing page and incremented after each appended
     * one.
     */
    private int mStartPage;

    /**
     * Set from each successful response; once true, load-more only shows a toast.
     */
    private boolean mLastFlag = false;
    /**
     * True while a location fix or request 96 is pending; cleared when the response arrives or the
     * fix fails.
     */
    private boolean mRequesting = false;
    /**
     * When true, the next successful response replaces the list. It starts true, so the first load
     * counts as a refresh.
     */
    private boolean mFromStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is made and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_nearby_list_layout);
        initActionBar(true, R.string.nearby_user_title);
        initView();
        initAdapter();
        checkLocation();
    }

    /*
     * 初始化控件
     */
    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        // Auto load-more is off, so the next page loads only when the user drags past the end.
        mSwipeLayout.setAutoLoadMoreEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);
        mEmptyTipView = (EmptyTipView) findView(R.id.common_empty_tip_view);
        // Converts 6dp to pixels for the gap between grid cells.
        int spacing = ScreenUtils.dipToPx(this, 6);
        GridSpaceDecoration gridSpaceDecoration = new GridSpaceDecoration(spacing);
        mRecyclerView.addItemDecoration(gridSpaceDecoration);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mEmptyTipView.setOnClickListener(this);
    }

    /*
     * 初始化适配器
     */
    private void initAdapter() {
        mAdapter = new NearbyAdapter(mNearbyItemListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /*
     * 检测用户列表
     */
    private void checkUserList() {
        // Hands the uids of every shown item to the user repository; if its callback reports
        // success, the whole grid is redrawn.
        Cache.getUserRepository().checkList(success -> {
            if (success) {
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getList(), NearbyUserData::getUid);
    }

    /*
     * 检测位置
     */
    private void checkLocation() {
        // Three outcomes: with location services off, a tip is shown and no request is made; with
        // permission 1011 held, the stored coordinates are used; otherwise the tip is hidden and
        // the refresh indicator stopped, and any permission answer arrives in
        // onRequestPermissionsResult.
        if (!ApolloUtils.isLocationEnabled(this)) {
            mSwipeLayout.stopRefresh();
            mEmptyTipView.setEmptyText(R.string.nearby_location_service_tip);
            mEmptyTipView.setVisibility(View.VISIBLE);
        } else if (Permissions.check(this, 1011, true)) {
            mEmptyTipView.setVisibility(View.GONE);
            // 获取附近人
            getNearbyList(AppData.getLatitude(), AppData.getLongitude());
        } else {
            mEmptyTipView.setVisibility(View.GONE);
            mSwipeLayout.stopRefresh();
        }
    }

    /*
     * 启动定位
     */
    private void startLocation() {
        // Set before the fix starts, so a pull during location is ignored. The loading dialog
        // closes in onReceiveResult, or in the failure branch below.
        mRequesting = true;
        showLoadingDialog(R.string.update_data_now);
        LocationService.getInstance().startLocation(location -> {
            if (location != null) {
                getNearbyList(location.getLatitude(), location.getLongitude());
            } else {
                mRequesting = false;
                dismissLoadingDialog();
                showToast(R.string.location_error);
            }
        });
    }

    /*
     * 获取附近人
     */
    private void getNearbyList(double latitude, double longitude) {
        mRequesting = true;
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        // Chooses the page: a refresh asks for 1; with mStartPage at 2, load-more asks for 3.
        reqData.setStart(mFromStart ? 1 : mStartPage + 1);
        reqData.put("lat", latitude);
        reqData.put("lon", longitude);
        // Labels the sent coordinates as GCJ02.
        reqData.put("coo", "GCJ02");
        API.locationApi(this, (byte) 96, reqData);
    }

    @Override
    public void onClick(View v) {
        // Only the empty tip view has this listener, so a tap on the tip opens the location source
        // screen.
        Navigation.openLocationSource(this, null);
    }

    @Override
    public void onSwipeRefresh() {
        // Ignored while a request is pending; otherwise the response will replace the list.
        if (!mRequesting) {
            mFromStart = true;
            checkLocation();
        }
    }

    @Override
    public void onSwipeLoadMore() {
        // The last-page check comes first, so on the final page the indicator stops at once. If a
        // request is pending, the indicator is left to the response handler to stop.
        if (mLastFlag) {
            showToast(R.string.no_next_page);
            mSwipeLayout.stopLoadMore();
        } else if (!mRequesting) {
            mFromStart = false;
            // Load-more always uses the stored coordinates, not a new fix.
            getNearbyList(AppData.getLatitude(), AppData.getLongitude());
        }
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData respData) {
        switch (requestCode) {
            case 96:
                // The flag, the dialog and both indicators are reset on success and on failure
                // alike, so an error never leaves the layout spinning.
                mRequesting = false;
                dismissLoadingDialog();
                if (!respData.isSuccess()) {
                    showToast(respData.getDesc());
                } else {
                    GetNearbyPeopleRespData data = (GetNearbyPeopleRespData) respData;
                    // Example: a refresh sets mStartPage to 1, and two load-mores raise it to 3,
                    // so the next request asks for page 4.
                    mLastFlag = data.isLastFlag();
                    if (mFromStart) {
                        mFromStart = false;
                        mAdapter.updateList(data.getList());
                        mAdapter.notifyDataSetChanged();
                        mStartPage = 1;
                    } else {
                        mAdapter.addList(data.getList());
                        mAdapter.notifyDataSetChanged();
                        mStartPage++;
                    }
                    checkUserList();
                }
                mSwipeLayout.stopLoadMore();
                mSwipeLayout.stopRefresh();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant starts a fresh location fix; a denial shows the dialog that leads to permission
        // settings.
        if (requestCode == 1011) {
            if (Permissions.granted(grantResults)) {
                mEmptyTipView.setVisibility(View.GONE);
                startLocation();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Event 501 only redraws the current list; no new request is made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if (event.getId() == 501) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        int id = event.getId();
        if (id == 2001 || id == 2002) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /*
     * 显示权限对话框
     */
    private void showPermissionDialog() {
        // Built once and reused on later denials; dismissPermissionDialog drops it so it is built
        // again next time.
        if (mPermissionDialog == null) {
            mPermissionDialog = new MessageDialog(this);
            mPermissionDialog.setTitleText(R.string.request_permission);
            mPermissionDialog.setContent(R.string.location_permission_tip);
            mPermissionDialog.setConfirmBtn(R.string.go_to_setting);
            mPermissionDialog.setCancelBtn(R.string.cancel);
            mPermissionDialog.setOnDialogConfirmListener(() -> Navigation.openPermission(this, null));
        }
        mPermissionDialog.show();
    }

    /*
     * 关闭权限对话框
     */
    private void dismissPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    private SimpleOnItemClickListener mNearbyItemListener = new SimpleOnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // Negative positions are ignored, and only items with a positive uid open that user's
            // home page, under request code 118.
            if (position >= 0) {
                NearbyUserData data = mAdapter.getItem(position);
                if (data.getUid() > 0) {
                    Navigation.startHomePageActivity(NearbyListActivity.this, 118, data.getUid());
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // The listener is cleared, the dialog closed and the bus unregistered before the base
        // class tears down the activity.
        mNearbyItemListener = null;
        dismissPermissionDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
