/*
 * Shows the members of a group with search and a letter index bar, and transfers group ownership
 * to the member the user picks. Picking a member opens a confirm dialog; confirming builds a new
 * group icon array for the chosen owner and sends request 58 with the group id, new owner and
 * icon. On success it stores the owner and icon locally, forwards the returned messages to the
 * app, posts IMEvent 1425 and closes with RESULT_OK. Cache, user and connectivity events keep the
 * list current while the screen is open.
 */
package com.zennono.hula.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SlideIndexBar;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatGroupTransferAdapter;
import com.zennono.hula.message.item.MemberItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class ChatGroupOwnerTransferActivity extends BaseActivity implements HttpReceiver,
        SimpleOnItemClickListener, SlideIndexBar.OnIndexChangeListener {

    private String mGroupId;

    private EditText mSearchView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private TextView mEmptyView;

    /**
     * Holds the member list and search state; the search listener, index bar and event handlers
     * all go through it.
     */
    private ChatGroupTransferAdapter mAdapter;

    private MessageDialog mTransferDialog;

    /**
     * Kept from transfer until the response so the local database is updated with the same owner
     * and icon that were sent.
     */
    private int mOwner;
    private JSONArray mIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_transfer_layout);
        initActionBar(true, R.string.select_new_owner);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // Runs after initAdapter because it reads the adapter's temporary list.
        checkList();
    }

    //UI
    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSearchView = (EditText) findView(R.id.common_search_bar_et);
        mRecyclerView = (RecyclerView) findView(R.id.chat_group_transfer_list_rv);
        mEmptyView = (TextView) findView(R.id.chat_group_transfer_empty_tv);
        SlideIndexBar indexBar = (SlideIndexBar) findView(R.id.chat_group_transfer_index_bar);
        //设置布局
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //设置字母栏
        indexBar.setOnIndexChangeListener(this);
        indexBar.setTextSize(ScreenUtils.dipToPx(this, 12f));
        indexBar.setTextColor(ContextCompat.getColor(this, R.color.colorMajor));
        indexBar.setBackground2(ContextCompat.getColor(this, R.color.black_30));
        indexBar.bind((TextView) findView(R.id.view_common_index_tip));
        //搜索栏
        mSearchView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable text) {
                String keyword = mSearchView.getText().toString().trim();
                // An empty keyword restores the full list; a non-empty one filters it, and a false
                // return from search means no match, which shows the empty message for that
                // keyword.
                if (StringUtils.isNullOrEmpty(keyword)) {
                    mAdapter.clearSearch();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    if (mAdapter.search(keyword)) {
                        mEmptyView.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(View.VISIBLE);
                        setEmptyText(keyword);
                    }
                }
            }
        });
    }

    //获取Bundle
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mGroupId = intent.getStringExtra("group_id");
        } else {
            mGroupId = savedInstanceState.getString("group_id");
        }
    }

    //保存Bundle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    //创建Adapter
    private void initAdapter() {
        mAdapter = new ChatGroupTransferAdapter(this, this);
        mAdapter.initData(mGroupId);
        mRecyclerView.setAdapter(mAdapter);
    }

    //刷新列表
    private void checkList() {
        // The repository checks the users in the adapter's temporary list and reports whether any
        // changed; only then is the list rebuilt from the group data.
        Cache.getUserRepository().checkList(changed -> {
            if (changed) {
                mAdapter.refreshList(mGroupId);
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getTempList());
    }

    //设置空搜索结果提示
    private void setEmptyText(String keyword) {
        // Wraps the keyword in the highlight string and inserts it into the empty-result text,
        // which is rendered as HTML.
        String keywordStr = getString(R.string.high_light_text, keyword);
        String strResult = StringUtils.format(R.string.search_text_result_empty, keywordStr);
        CompatUtils.setHtml(mEmptyView, strResult);
    }

    //处理缓存事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // The adapter check covers events that arrive before initAdapter has run.
        if (event.getId() == 501 && mAdapter != null) {
            int uid = event.getInt("userId");
            mAdapter.refreshItem(mGroupId, uid);
            mAdapter.notifyDataSetChanged();
        }
    }

    //处理用户事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        int id = event.getId();
        if (id == 2001 || id == 2002) {
            int uid = event.getInt("userId");
            // Ignores events without a valid user id.
            if (uid > 0) {
                mAdapter.updateItem(mGroupId, uid);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    //网络连接后刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        // Re-checks the list only when the connectivity event reports a connection.
        if (event.getId() == 401 && event.getBoolean("connected")) {
            checkList();
        }
    }

    //字母栏点击
    @Override
    public void onIndexChanged(int position, String index) {
        // The first index entry scrolls to the top; the scroll is posted to the RecyclerView so it
        // runs after any pending layout.
        if (position == 0) {
            mRecyclerView.post(() -> mLayoutManager.scrollToPositionWithOffset(0, 0));
        } else {
            // Maps the letter to its first adapter row; a negative result means no member under
            // that letter, so nothing scrolls.
            position = mAdapter.getPosition(index);
            if (position >= 0) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    //Item点击
    @Override
    public void onItemClick(int position) {
        // Negative positions, which RecyclerView can report for removed rows, are ignored.
        if (position < 0) {
            return;
        }
        MemberItem memberItem = mAdapter.getItem(position);
        // The dialog is created once and reused; its content and confirm action are reset on every
        // click so confirming always transfers the member just clicked.
        if (mTransferDialog == null) {
            mTransferDialog = new MessageDialog(this);
            mTransferDialog.setCancelBtn(R.string.cancel);
            mTransferDialog.setConfirmBtn(R.string.confirm);
        }
        String contentStr = StringUtils.format(
                R.string.transfer_chat_group_hint,
                memberItem.getName()
        );
        mTransferDialog.setContent(contentStr)
                .setOnDialogConfirmListener(() -> transfer(memberItem.getUid()));
        mTransferDialog.show();
    }

    //移交群主
    private void transfer(int uid) {
        mOwner = uid;
        showLoadingDialog(R.string.dispose_now);
        // Rebuilds the icon array from the group's stored icon JSON for the new owner; the same
        // array is sent and later saved on success.
        mIcon = AvatarCreator.transfer(
                JsonUtils.toJsonArr(
                        IMGroupDBManager.getInstance().getGroupIcon(AppData.getUid(), mGroupId)
                ),
                mOwner
        );
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("gid", mGroupId);
        reqData.putInt("muid", uid);
        reqData.put("icon", mIcon);
        //发出请求
        API.msgApi(this, (byte) 58, reqData);
    }

    //处理响应结果
    @Override
    public void onReceiveResult(int action, BaseRespData respData) {
        if (action == 58) {
            dismissLoadingDialog();
            if (respData.isSuccess()) {
                ChatGroupResultRespData r = (ChatGroupResultRespData) respData;
                // The response's message list is handed to the app's channel-message handling
                // before local group data changes.
                App.getApp(this).onChannelMessages(false, r.getList());
                IMGroupDBManager.getInstance().setOwner(AppData.getUid(), mGroupId, mOwner);
                IMGroupDBManager.getInstance().setIcon(
                        AppData.getUid(), mGroupId,
                        mIcon == null ? "" : mIcon.toString()
                );
                IMEvent iMEvent = new IMEvent();
                // Event 1425 announces the new owner for this group to other screens.
                iMEvent.setId(1425);
                iMEvent.put("groupId", mGroupId);
                iMEvent.put("owner", mOwner);
                EventBus.getDefault().post(iMEvent);
                setResult(Activity.RESULT_OK);
                silentlyFinish();
            } else {
                // On failure the screen stays open, and mOwner and mIcon are overwritten by the
                // next transfer.
                showToast(respData.getDesc());
            }
        }
    }

    //销毁
    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity goes away avoids leaking its window.
        if (mTransferDialog != null) {
            mTransferDialog.dismiss();
            mTransferDialog = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
