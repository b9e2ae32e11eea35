/*
 * Shows the current user's blacklist as a paged list of user ids, where a tap opens that user's
 * home page and a long press offers removal. getData asks for a page from offset 0 when mFromStart
 * is set, or otherwise from the current item count; mRequesting allows only one page request at a
 * time. A page response either replaces or extends the adapter list, and a null list or the
 * last-page flag stops further paging. A successful removal adds the user back to the local friend
 * table, deletes them from the local blacklist table, posts a friend event and reloads from the
 * start. The activity is registered on EventBus from onCreate until onDestroy, and those events
 * only redraw the list or re-run checkList.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetBlackListRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.BlacklistDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleOnItemLongClickListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.home.adapter.BlackListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlackListActivity extends BaseActivity implements HttpReceiver,
        XSwipeLoadMoreListener, SimpleOnItemClickListener, SimpleOnItemLongClickListener {

    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;

    private BlackListAdapter mAdapter;

    /**
     * Set when a page request is sent and cleared only when its response arrives, so overlapping
     * load-more or reload calls are ignored in between.
     */
    private boolean mRequesting = false;
    private boolean mHaveMore = true;
    /**
     * When true, the next page response replaces the list and is requested from offset 0; each
     * response sets it back to false.
     */
    private boolean mFromStart = true;

    /**
     * Holds the user of the last tapped or long-pressed row; the menu callback and the removal
     * response both read it later, so it names whoever was selected most recently.
     */
    private int mUserId;

    private CenterMenuDialog mMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregister in onDestroy; the subscriber methods below need
        // it to receive events.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_black_list_layout);
        initActionBar(true,R.string.black_list);
        initView();
        initAdapter();
        getData();
    }

    private void initView(){
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSwipeLayout = findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.black_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        mSwipeLayout.setOverScrollEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(false);
        mSwipeLayout.setScrollContentOnLoaded(false);
        mSwipeLayout.setFollowContentOnFinished(false);
        mSwipeLayout.setLockContentOnSwiping(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        // Pull-to-refresh is off; a reload from the start only happens through code that sets
        // mFromStart.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setIXFooter();

    }

    private void initAdapter(){
        mAdapter = new BlackListAdapter(this,this,this);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void checkList(){
        // Passes the adapter's list to the user repository and redraws the rows when the callback
        // fires, whatever its changed value. mAdapter.getList() is evaluated before the callback
        // runs, so this must only be called after initAdapter.
        Cache.getUserRepository().checkList(changed -> {
            if (mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        },mAdapter.getList());
    }

    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        mUserId = mAdapter.getItem(position);
        // request code 118: home page
        Navigation.startHomePageActivity(BlackListActivity.this, 118, mUserId);
    }

    @Override
    public void onItemLongClick(int position) {
        if (position < 0) {
            return;
        }
        mUserId = mAdapter.getItem(position);
        int[] menuItems = {R.string.delete};
        if (mMenuDialog == null){
            // Built once and reused; the callback reads mUserId when the menu item is chosen, so a
            // reused dialog acts on the latest long-pressed user.
            mMenuDialog = new CenterMenuDialog(this, menuItems, (position1, menuItem) -> {
                showLoadingDialog(R.string.dispose_now);
                CommonGeneralReqData data = new CommonGeneralReqData();
                data.putInt("uid", mUserId);
                // request 39: remove from blacklist
                API.userApi(BlackListActivity.this, (byte) 39, data);
            });
        }
        mMenuDialog.show();
    }

    private void getData(){
        if (!mRequesting){
            mRequesting = true;
            GeneralReqData data = GeneralReqData.newInstance();
            // Example: with 20 rows loaded and mFromStart false, the next page is requested from
            // offset 20; with mFromStart true it starts at 0.
            data.setStart(mFromStart ? 0 : mAdapter.getItemCount());
            // request 37: get blacklist
            API.userApi(this, (byte) 37, data);
        }
    }

    @Override
    public void onSwipeLoadMore() {
        // Loads more only while the server has reported more rows and the list is not empty;
        // otherwise it turns off load-more and stops the footer spinner.
        if (mHaveMore && mAdapter.getItemCount() > 0){
            getData();
        }else {
            mSwipeLayout.setLoadMoreEnabled(false);
            mSwipeLayout.stopLoadMore();
        }
    }

    @Override
    public void onReceiveResult(int path, BaseRespData data) {
        if (path == 37){
            // Cleared before the success check so that a failed request does not block later
            // requests.
            mRequesting = false;
            mSwipeLayout.stopLoadMore();
            if (data.isSuccess()){
                GetBlackListRespData respData = (GetBlackListRespData) data;
                if (respData.isLastFlag()) mHaveMore = false;
                // A null list ends paging; on a first-page load it also clears the rows still left
                // from earlier data.
                if (respData.getList() == null){
                    mHaveMore = false;
                    if (mFromStart){
                        mFromStart = false;
                        mAdapter.clearData();
                    }
                }else {
                    if (mFromStart){
                        mFromStart = false;
                        mAdapter.updateList(respData.getList());
                    }else {
                        mAdapter.addList(respData.getList());
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Re-checks the newly loaded ids against the user repository after each page.
                checkList();
            }else {
                showToast(data.getDesc());
            }
        }
        else if (path == 39){
            dismissLoadingDialog();
            if (data.isSuccess()){
                ResultRespData respData = (ResultRespData) data;
                if (respData.isResult()){
                    //更新好友列表DB
                    FriendDBManager.getInstance().tryInsert(AppData.getUid(),mUserId);
                    //更新黑名单数据
                    BlacklistDBManager.getInstance().deleteItem(AppData.getUid(),mUserId);
                    //更新好友列表 友邦界面
                    FriendEvent friendEvent = new FriendEvent();
                    friendEvent.setId(1105);
                    friendEvent.put("userId",mUserId);
                    EventBus.getDefault().post(friendEvent);
                    //刷新界面
                    if (!mRequesting){
                        // Paging is re-enabled because a full reload starts from offset 0 again.
                        mHaveMore = true;
                        mFromStart = true;
                        getData();
                    }
                }else {
                    showToast(R.string.default_error_tip);
                }
            }else {
                showToast(data.getDesc());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the home page reloads from offset 0; if a request is still running,
        // getData ignores the call.
        if (requestCode == 118){
            //从主页返回，更新列表
            mFromStart = true;
            getData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event){
        int eventId = event.getId();
        // Only events 2001 and 2002 that carry a positive userId redraw the rows.
        if (eventId == 2001
                ||
                eventId == 2002){
            if (event.getInt("userId") > 0){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event){
        // Event 501 only redraws the rows; the null check covers events arriving before the
        // adapter exists.
        if (event.getId() == 501){
            if (mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event){
        if (event.getId() == 401){
            // Event 401 triggers checkList only when it reports connected as true.
            if (event.getBoolean("connected")){
                checkList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the menu dialog so it does not outlive the activity, and unregisters from
        // EventBus before super.onDestroy().
        if (mMenuDialog != null){
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
