/*
 * Shows the phone address-book contact list, lets the user search it, and opens a contact's home
 * page on tap. On creation it fills the adapter, asks the user repository to check the list, and
 * starts ContactsSynchro if the contacts permission is held. ContactsSynchro reports progress back
 * through mHandler. When sync finishes and AppData says the address book needs syncing, the
 * activity pages through the server's contact list with API request 32. Each page is written into
 * ContactDBManager and the adapter reloads, until mStart reaches the reported count. EventBus
 * events and regained connectivity trigger redraws or a fresh sync, and onDestroy stops the sync
 * and unregisters.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.zennono.hula.contact.adapter.AddressBookAdapter;
import com.zennono.hula.contact.synchro.ContactsSynchro;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ContactData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetContactListRespData;
import com.zennono.hula.core.db.mgt.ContactDBManager;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * FileName:AddressBookActivity
 * Description: 通讯录联系人列表 Activity
 */
public class AddressBookActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener, View.OnClickListener {


    private RecyclerView mRecyclerView;
    private EditText mSearchView;
    private EmptyTipView mEmptyView;
    private AddressBookAdapter mAdapter;
    /**
     * Offset of the next page to request. It is reset to 0 before each fetch run and advanced by
     * the size of every non-empty page received.
     */
    private int mStart;
    /**
     * Built lazily and reused on later calls; set back to null only when dismissed in onDestroy.
     */
    private MessageDialog mPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so events posted while the rest of setup runs already reach the
        // subscribers below.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_address_book_layout);
        // Order matters: the views must exist before the adapter is attached, and mAdapter must
        // exist before initData, checkList and the search listener use it.
        initView();
        initAdapter();
        initData();
        checkList();
        startSync();
        initActionBar(true, R.string.phone_contacts);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSearchView = findViewById(R.id.common_search_bar_et);
        mRecyclerView = findViewById(R.id.address_book_list_rv);

        mEmptyView = findViewById(R.id.common_empty_tip_view);
        mEmptyView.setEmptyText(R.string.empty_address_book_tip);
        mEmptyView.setActionBtn(R.string.upload_address_book);
        mEmptyView.setActionListener(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSearchView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                String text = mSearchView.getText().toString();
                // An empty query restores the full list and uses the plain empty tip. Any other
                // text filters the adapter and shows a no-results tip that names the query.
                if (StringUtils.isNullOrEmpty(text)) {
                    mAdapter.clearSearch();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.checkEmpty(mAdapter.getItemCount());
                } else {
                    mAdapter.startSearch(text);
                    mAdapter.notifyDataSetChanged();
                    checkSearchResult();
                }
            }
        });
    }

    /**
     * 检查是否有数据
     */
    private void checkSearchResult() {
        int count = mAdapter.getItemCount();
        // Trimmed only for the tip text; the adapter filter receives the untrimmed query.
        String search = mSearchView.getText().toString().trim();
        mEmptyView.checkResult(count, R.string.search_text_result_empty, search);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mAdapter = new AddressBookAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Called again after each stored page, so the visible list grows as pages arrive.
        mAdapter.updateData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 检查本地列表
     */
    private void checkList() {
        // The repository checks the adapter's current data and reports through the callback; the
        // list is redrawn only when needUpdate is true.
        Cache.getUserRepository().checkList(needUpdate -> {
            if (needUpdate && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getData());
    }

    /**
     * 启动拉取通讯录
     */
    private void startSync() {
        // Request code 1001 ties this check to onRequestPermissionsResult. Without the permission,
        // the explanation dialog appears only when Android says a rationale should be shown;
        // otherwise nothing happens here.
        if (Permissions.check(this, 1001, true)) {
            ContactsSynchro.startSync(mHandler);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")) {
            showPermissionDialog();
        }
    }

    /**
     * 获取更新的联系人信息
     */
    private void getData() {
        // Asks for one page starting at mStart; the reply comes back in onReceiveResult with id
        // 32.
        GeneralReqData reqData = GeneralReqData.newInstance();
        reqData.setStart(mStart);
        API.userApi(this, (byte) 32, reqData);
    }


    @Override
    public void onClick(View v) {
        // The empty view's action button is the only click source registered, and it retries the
        // permission check and sync.
        startSync();
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored before the adapter is touched.
        if (position < 0) {
            return;
        }
        Navigation.startHomePageActivity(this, 118, mAdapter.getItem(position));
    }


    @Override
    public void onReceiveResult(int id, BaseRespData result) {
        // Example: with a reported count of 250 and pages of 100, mStart goes 0, 100, 200, 300.
        // Requests are sent at 0, 100 and 200, and the third reply stops the loop because 300 is
        // not below 250. A null or empty page also stops the loop.
        if (id == 32) {
            if (!result.isSuccess()) {
                // On failure mStart is left as it was; the next sync message resets it to 0.
                dismissLoadingDialog();
                showToast(result.getDesc());
            } else {
                GetContactListRespData data = (GetContactListRespData) result;
                List<ContactData> list = data.getList();
                if (list != null && !list.isEmpty()) {
                    // Stored under the current user's id before the adapter reloads and before
                    // mStart moves on.
                    ContactDBManager.getInstance().updateList(AppData.getUid(), list);
                    mStart += list.size();
                    initData();
                    if (mStart < data.getCount()) {
                        getData();
                    } else {
                        dismissLoadingDialog();
                    }
                } else {
                    dismissLoadingDialog();
                }
                // Refreshed after every successful reply, including an empty page, so the upload
                // tip reflects the final list.
                if (mEmptyView != null) {
                    mEmptyView.checkEmpty(mAdapter.getItemCount());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // A grant starts the sync directly; a denial always shows the explanation dialog.
            if (Permissions.granted(grantResults)) {
                ContactsSynchro.startSync(mHandler);
            } else {
                showPermissionDialog();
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
    public void onUserEvent(UserEvent event) {
        if (2001 == event.getId()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        switch (event.getId()) {
            case 401: //网络状态
                boolean connected = event.getBoolean("connected");
                // On reconnect both the device sync and the repository check run again.
                if (connected) {
                   //获取是否有需要更新的数据
                    startSync();
                    checkList();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 显示权限请求框
     */
    private void showPermissionDialog() {
      // The cancel button finishes the activity, and setCancelable(false) stops the dialog being
      // dismissed any other way. The user must either open the permission settings or leave the
      // screen.
      if (mPermissionDialog == null) {
          mPermissionDialog = new MessageDialog(this);
          mPermissionDialog.setTitleText(R.string.request_permission);
          mPermissionDialog.setContent(R.string.contacts_permission_tip);
          mPermissionDialog.setConfirmBtn(R.string.go_to_setting);
          mPermissionDialog.setCancelBtn(R.string.cancel);
          mPermissionDialog.setCancelable(false);
          mPermissionDialog.setOnDialogConfirmListener(() -> Navigation.openPermission(AddressBookActivity.this));
          mPermissionDialog.setOnDialogCancelListener(this::finish);
      }
        mPermissionDialog.show();
    }

    /**
     * 取消权限请求框
     */
    private void dismissPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        // Wrapped so a failure in any cleanup step is only printed and super.onDestroy still runs.
        try {
            ContactsSynchro.stopSync();
            dismissPermissionDialog();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 消息Handler
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 902: //开始同步
                    // The progress text shows arg1 out of arg2; at the start the first value is
                    // fixed at 0.
                    showLoadingDialog(true, StringUtils.format(R.string.sync_contacts_now, 0, msg.arg2));
                    break;
                case 903: //同步中
                    updateLoadingDialog(StringUtils.format(R.string.sync_contacts_now, msg.arg1, msg.arg2));
                    break;
                // Handled like 901, except that no success toast appears when no fetch is needed.
                case 904:
                    if (AppData.needSync(1, "address_book")) {
                        updateLoadingDialog(R.string.get_friend_now);
                        mStart = 0;
                        mAdapter.clearSearch();
                        getData();
                    } else {
                        dismissLoadingDialog();
                    }
                    break;
                case 901: //同步完成
                    // When AppData reports that address_book needs syncing, the search is cleared
                    // and paging restarts from offset 0. Otherwise the loading dialog closes here
                    // and the paging loop does not run.
                    if (AppData.needSync(1, "address_book")) {
                        updateLoadingDialog(R.string.get_friend_now);
                        mStart = 0;
                        mAdapter.clearSearch();
                        getData();
                    } else {
                        showToast(R.string.success);
                        dismissLoadingDialog();
                    }
                    break;
            }
        }
    };
}
