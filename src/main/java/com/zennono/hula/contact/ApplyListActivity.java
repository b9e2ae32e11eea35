/*
 * Shows the friend-application list stored locally for the current user. The user can open an
 * applicant's home page, answer an application or delete it. onCreate loads the list from
 * ApplyDBManager, marks every application read, posts ApplyEvent 303, and asks the user repository
 * to check the listed applicants. EventBus then keeps the list current: a new application reloads
 * it from the database, an accepted one updates its row, and user, cache and reconnection events
 * trigger redraws or a recheck.
 */
package com.zennono.hula.contact;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.contact.adapter.ApplyListAdapter;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * FileName:ApplyListActivity
 * Description: 申请列表 Activity
 */
public class ApplyListActivity extends BaseActivity implements SimpleViewListener {

    private RecyclerView mRecyclerView;
    private ApplyListAdapter mAdapter;

    private CenterMenuDialog mMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_list_layout);
        initView();
        initAdapter();
        initActionBar(true, R.string.new_friend_title);
        getCache();
        checkList();
        // Registered after getCache, so this activity does not receive the ApplyEvent 303 that
        // getCache posts during creation.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化列表适配器
     */
    private void initAdapter() {
        mAdapter = new ApplyListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mRecyclerView = findView(R.id.friend_apply_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 从缓存中读取数据
     */
    private void getCache() {
        // Each call replaces the adapter contents with the database list, marks all of the user's
        // applications read, and posts 303 for other subscribers. It runs again on every
        // ApplyEvent 301.
        List<Apply> list = ApplyDBManager.getInstance().getApplyList(AppData.getUid());
        mAdapter.updateList(list);
        mAdapter.notifyDataSetChanged();
        ApplyDBManager.getInstance().setRead(AppData.getUid(), true);
        ApplyEvent applyEvent = new ApplyEvent();
        applyEvent.setId(303);
        EventBus.getDefault().post(applyEvent);
    }

    /**
     * 检查列表
     */
    public void checkList() {
        // Apply::getFid tells the repository which user id each list item refers to.
        Cache.getUserRepository().checkList(needUpdate -> {
            if (needUpdate && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getList(), Apply::getFid);
    }

    @Override
    public void onAction(int code, int position, View view, Object... params) {
        switch (code) {
            case 1: { //查看主页
                // params[0] must be a boxed int here; any other type throws ClassCastException.
                int uid = (int) params[0];
                Navigation.startHomePageActivity(this, 118, uid);
                break;
            }
            case 2: { //点击申请
                Apply apply = (Apply) params[0];
                // The application's time is rounded and compared with the current time in seconds.
                // Example: a stored time of 100.6 rounds to 101, so the application still opens at
                // second 101 but shows the overdue toast at 102.
                long time = Math.round(apply.getTime());
                if (System.currentTimeMillis() / 1000 > time) {
                    showToast(R.string.overdue);
                    return;
                }
                Navigation.startFriendValidationActivity(this,
                        140, apply.getFid(), apply.getContent());
                break;
            }
            case 3: { //显示菜单
                int uid = (int) params[0];
                showMenuDialog(uid);
                break;
            }
        }
    }

    /**
     * 显示菜单对话框
     *
     * @param uid 用户 ID
     */
    private void showMenuDialog(int uid) {
        // The dialog is built once with a single delete item. The listener is reset on every call
        // so it captures the uid of the row just tapped.
        if (mMenuDialog == null) {
            mMenuDialog = new CenterMenuDialog(this).setData(getString(R.string.delete)).refreshItem();
        }
        mMenuDialog.setListener((position, text) -> {
            // The row is removed from the database first, then from the adapter. ApplyEvent 302
            // then carries the userId to other subscribers.
            ApplyDBManager.getInstance().deleteItem(AppData.getUid(), uid);
            mAdapter.removeItem(uid);
            mAdapter.notifyDataSetChanged();
            //删除
            ApplyEvent event = new ApplyEvent();
            event.setId(302);
            event.put("userId", uid);
            EventBus.getDefault().post(event);
        }).show();
    }

    /**
     * 取消菜单对话框
     */
    private void dismissMenuDialog() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2001:
            case 2002:
                //用户信息变更
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        switch (event.getId()) {
            case 301: //增加申请
                getCache();
                break;
            case 305:  //同意加好友
            // Both ids set the applicant's row to state 2, the same value ContactChannelHandler
            // writes to the database when an application is accepted.
            case 304: {
                int userId = event.getInt("userId");
                mAdapter.updateState(userId, 2);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if (501 == event.getId()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        switch (event.getId()) {
            case 401: //网络状态
                boolean connected = event.getBoolean("connected");
                if (connected) {
                    checkList();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and cleared before unregistering, so no listener survives the
        // activity.
        dismissMenuDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
