/*
 * Builds the new-friends screen from two sources held by NewFriendsAdapter2: applications stored
 * by ApplyDBManager and a list fetched from the server with request -27. Opening the screen marks
 * the applications read, posts event 303, and asks the user cache to check the adapter's temp
 * list. Row actions from the adapter arrive in onAction as numbers. They open a profile, the
 * validation screen, the application list or the friend-apply screen, or show a delete menu.
 * Apply, user, cache and connection events, and a return from the application list, reload or
 * redraw the adapter.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.contact.adapter.NewFriendsAdapter2;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetSelectedPeopleRespData;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 联系人 -> 新的朋友
 */
public class NewFriendsActivity extends BaseActivity implements HttpReceiver, View.OnClickListener, SimpleViewListener {

    private NewFriendsAdapter2 mAdapter;
    private RecyclerView mRecyclerView;
    private CenterMenuDialog mMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends_layout);
        initActionBar(true, R.string.new_friends);
        createTextMenu(R.string.add_friends);
        setMenuVisible(true);
        initView();
        initAdapter();
        readApply();
        // The temp list is checked once with local data here and again after the server response.
        checkList();
        getList();
        // Registration comes after the first load and is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    /*
     * 初始化控件
     */
    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mRecyclerView = (RecyclerView) findView(R.id.new_friend_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        findView(R.id.new_friend_search_view).setOnClickListener(this);
    }

    /*
     * 初始化适配器
     */
    private void initAdapter() {
        mAdapter = new NewFriendsAdapter2(this, this);
        mAdapter.updateApplyList();
        mRecyclerView.setAdapter(mAdapter);
    }

    /*
     * 置为已读
     */
    private void readApply() {
        // Marks the current user's applications read and announces it with event 303.
        ApplyDBManager.getInstance().setRead(AppData.getUid(), true);
        ApplyEvent event = new ApplyEvent();
        event.setId(303);
        EventBus.getDefault().post(event);
    }

    /*
     * 获取列表
     */
    private void getList() {
        // Code -27 is sent as a byte and comes back to case -27 in onReceiveResult.
        API.userApi(this, (byte) -27, GeneralReqData.newInstance());
    }

    /*
     * 检测列表
     */
    private void checkList() {
        // Redraws only if the check succeeded and the adapter still exists.
        Cache.getUserRepository().checkList(success -> {
            if (success && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getTempList());
    }

    @Override
    public void onMenuItemClick() {
        Navigation.startAddFriendActivity(this, 130);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_friend_search_view) {
            Navigation.startSearchFriendActivity(this, 132);
        }
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData respData) {
        switch (requestCode) {
            case -27:
                if (respData.isSuccess()) {
                    GetSelectedPeopleRespData data = (GetSelectedPeopleRespData) respData;
                    // The fetched list replaces the adapter's selected list, and the cache check
                    // runs again so those users are checked too.
                    if (mAdapter != null) {
                        mAdapter.updateSelectedList(data.getList());
                        mAdapter.notifyDataSetChanged();
                        checkList();
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
        }
    }

    @Override
    public void onAction(int action, int position, View view, Object... object) {
        switch (action) {
            case 1: // 跳转到个人详情页面
                // Expects an Integer user id in object[0]; any other type throws
                // ClassCastException.
                Navigation.startHomePageActivity(this, 118, (Integer) object[0]);
                break;

            case 2:   // 点击验证请求
                Apply apply = (Apply) object[0];
                // The apply time is rounded and read as an expiry in seconds. If it is 1000 and
                // now is 1001, the overdue toast is shown; at exactly 1000 the validation screen
                // still opens.
                long time = Math.round(apply.getTime());
                long now = System.currentTimeMillis() / 1000;
                if (now > time) {
                    showToast(R.string.overdue);// 过期了
                } else {
                    // Opens FriendValidationActivity with the applicant id and message under
                    // request code 140; that screen posts event 304 on success.
                    Navigation.startFriendValidationActivity(this, 140, apply.getFid(), apply.getContent());
                }
                break;

            case 3: // 显示删除菜单
                showMenuDialog((Integer) object[0]);
                break;

            case 4:     // 点击申请列表
                Navigation.startApplyListActivity(this, 198);
                break;

            case 5:
                // Action 5 expects an Integer id in object[0] and a String in object[1].
                Navigation.startFriendApplyActivity(this, 134, (Integer) object[0], (String) object[1]);
                break;
        }
    }

    /*
     * 显示菜单对话框
     */
    private void showMenuDialog(int userId) {
        // The one-item delete menu is built once. Its listener is set again on every show, so it
        // captures the current userId.
        if (mMenuDialog == null) {
            mMenuDialog = new CenterMenuDialog(this)
                    .setData(getString(R.string.delete))
                    .refreshItem();
        }
        mMenuDialog.setListener((position, content) -> {
            // 删除指定用户记录
            ApplyDBManager.getInstance().deleteItem(AppData.getUid(), userId);
            mAdapter.updateApplyList();
            mAdapter.notifyDataSetChanged();
            // 发送删除事件
            ApplyEvent event = new ApplyEvent();
            event.setId(302);
            event.put("userId", userId);
            EventBus.getDefault().post(event);
        }).show();
    }

    /*
     * 关闭菜单对话框
     */
    private void dismissMenuDialog() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        // 通知更新数据
        int id = event.getId();
        switch (id) {
            case 301:
                if (mAdapter != null) {
                    mAdapter.updateApplyList();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 304:
            // Events 304 and 305 both set the applicant's row to state 2 and reload it. The
            // database write happens only when the adapter exists.
            case 305:
                int userId = event.getInt("userId");
                if (mAdapter != null) {
                    ApplyDBManager.getInstance().updateState(AppData.getUid(), userId, 2);
                    mAdapter.updateApplyList();
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if (event.getId() == 501) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        if (event.getId() == 401) {
            // Event 401 re-runs the cache check only when its connected flag is true.
            if (event.getBoolean("connected")) {
                checkList();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the application list screen (198) reloads the stored applications,
        // whatever the result code.
        if (requestCode == 198) {
            if (mAdapter != null) {
                mAdapter.updateApplyList();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The menu dialog is closed and the bus unregistered before the base class tears down the
        // activity.
        dismissMenuDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
