/*
 * Lets the user pick one member of a group and returns that member's id and display name to the
 * caller. The group id and a flag are read from saved state or the intent, and the adapter is
 * first filled from the local member store. If the group's stored member count does not match the
 * members stored locally, the group's sync session is dropped. When AppData then reports that a
 * sync is needed, request 54 pages through the member list. Each reply is stored, the local count
 * is re-read, and the next page is requested until that count reaches the server's total.
 * checkList callbacks and CacheEvent 501 both redraw the list.
 */
package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGroupMemberRespData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.adapter.ChatGroupRemindAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatGroupRemindActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener {
    private String mGroupId;
    /**
     * Chooses the action bar title and survives recreation under the "bool" key.
     */
    private boolean mRemind;
    private ChatGroupRemindAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Number of members stored locally during the current paging run. It is sent as the start
     * offset of the next page, and 0 marks the first page.
     */
    private int mMemberCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. Events are delivered to onCacheEvent on the main
        // thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_remind_member_layout);
        // Must run before initAdapter and checkGroupMember, because both read mGroupId.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initActionBar(true, mRemind ? R.string.select_remind_member : R.string.chat_group_member);
        // Runs last because it may show the loading dialog and start a request whose reply uses
        // mAdapter.
        checkGroupMember();
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes precedence after recreation. On first launch, a missing "bool" extra
        // defaults to false.
        if (savedInstanceState != null) {
            mGroupId = savedInstanceState.getString("group_id");
            mRemind = savedInstanceState.getBoolean("bool");
        }
        else {
            mGroupId = getIntent().getStringExtra("group_id");
            mRemind = getIntent().getBooleanExtra("bool", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("bool", mRemind);
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mRecyclerView = (RecyclerView) findView(R.id.chat_group_remind_member_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new ChatGroupRemindAdapter(this, this);
        mAdapter.initData(mGroupId);
        mRecyclerView.setAdapter(mAdapter);
        checkList();
    }

    private void checkList() {
        // Gives the user repository the listed members, keyed by getMid. The list is redrawn only
        // when the repository reports a change.
        Cache.getUserRepository().checkList(changed -> {
            if (changed && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getDataList(), ChatMember::getMid);
    }

    private void checkGroupMember() {
        // Local member list is incomplete: drop the sync session so it gets refetched
        if (IMGroupDBManager.getInstance().getMemberCount(AppData.getUid().intValue(), mGroupId)
                != IMMemberDBManager.getInstance().count(AppData.getUid().intValue(), mGroupId)) {
            AppData.deleteSession(2, mGroupId);
        }
        // When no sync is needed, the adapter keeps what initAdapter loaded from the local store.
        if (AppData.needSync(2, mGroupId)) {
            showLoadingDialog();
            getGroupMember();
        }
    }

    private void getGroupMember() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        // The first call sends 0. If the first page stores 50 members, the next request starts at
        // 50.
        data.setStart(mMemberCount);
        data.putString("gid", mGroupId);
        API.msgApi(this, (byte) 54, data);
    }

    @Override
    public void onReceiveResult(int method, BaseRespData data) {
        if (method == 54) {
            if (data.isSuccess()) {
                GetGroupMemberRespData memberData = (GetGroupMemberRespData) data;
                List<ChatMember> memberList = memberData.getList();
                // The clear runs only before the first page, so stale members are removed once and
                // later pages are appended.
                if (mMemberCount == 0) {
                    IMMemberDBManager.getInstance().clear(AppData.getUid(), mGroupId);
                }
                if (memberList != null) {
                    IMMemberDBManager.getInstance().insertMemberList(AppData.getUid(), mGroupId, memberList);
                }
                // The count is re-read from the database rather than added up from page sizes.
                // Example: with a total of 120 and pages of 50, the local count goes 50 then 100,
                // each below 120 so another page is fetched, and then 120, which ends paging.
                mMemberCount = IMMemberDBManager.getInstance().count(AppData.getUid(), mGroupId);
                if (mMemberCount < memberData.getCount()) {
                    getGroupMember();
                } else {
                    dismissLoadingDialog();
                    // Sync is marked done only after the full list is stored. The adapter is then
                    // reloaded from the database and checkList runs again for the new members.
                    AppData.setSyncOK(2, mGroupId);
                    mAdapter.initData(mGroupId);
                    mAdapter.notifyDataSetChanged();
                    checkList();
                }
            } else {
                dismissLoadingDialog();
                showToast(data.getDesc());
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored, so getItem never receives them.
        if (position < 0) {
            return;
        }
        ChatMember data = mAdapter.getItem(position);
        Intent intent = new Intent();
        // The caller reads the member id under "uid" and the adapter's display name under "result"
        // when the result is RESULT_OK.
        intent.putExtra("uid", data.getMid());
        intent.putExtra("result", mAdapter.getName(data));
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // mAdapter is null until initAdapter runs, which happens after registration.
        if (event.getId() == 501 && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
