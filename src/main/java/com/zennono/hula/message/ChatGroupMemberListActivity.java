/*
 * Lets the user select members of one group and remove them. Tapping a row toggles its selection,
 * and the delete menu is shown only while at least one row is selected. Tapping delete computes a
 * new group icon without the selected members and sends request 53 with the group id, the member
 * ids and that icon. onReceiveResult handles the reply using the selection and icon kept in
 * fields. On success it deletes the members from the local database, saves the new icon and the
 * reduced member count, posts an IMEvent for the group, hands the returned list to the app's
 * channel-message handling, and closes with RESULT_OK. A search box filters the list, and cache,
 * user and reconnect events refresh it while the screen is registered on EventBus.
 */
package com.zennono.hula.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatMemberListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 群聊踢人
 *
 */
public class ChatGroupMemberListActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener {


    private String mGroupId;
    private EditText mSearchView;        //搜索
    private RecyclerView mRecyclerView;//内容视图
    private LinearLayoutManager mLayoutManager;
    private ChatMemberListAdapter mAdapter;
    private TextView mEmptyView;

    /**
     * Both fields are set in onMenuItemClick and read back in onReceiveResult when the reply
     * arrives.
     */
    private List<Integer> mMembers;
    private JSONArray mIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_remove_member_layout);
        initActionBar(true, R.string.chat_member);
        // The delete menu is created here; onItemClick shows or hides it as the selection changes.
        createTextMenu(R.string.delete);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // checkList runs after initAdapter because it passes the adapter's temporary list to the
        // repository.
        checkList();
    }

    private void getBundle(Bundle savedInstanceState) {
        // With no saved state the id comes from the intent; after recreation it comes from the
        // value stored in onSaveInstanceState.
        if (savedInstanceState == null) {
            mGroupId = getIntent().getStringExtra("group_id");
        } else {
            mGroupId = savedInstanceState.getString("group_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mSearchView = findView(R.id.common_search_bar_et);
        mRecyclerView = findView(R.id.chat_group_remove_member_list_rv);
        mEmptyView = findView(R.id.chat_group_remove_member_empty_tv);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mSearchView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces clears the search instead of
                // searching for it.
                String word = mSearchView.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(word)) {
                    mAdapter.clearSearch();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    if (mAdapter.search(word)) {
                        mEmptyView.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(View.VISIBLE);
                        setEmptyText(word);
                    }
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new ChatMemberListAdapter(this, this);
        mAdapter.initData(mGroupId);
        mRecyclerView.setAdapter(mAdapter);
    }


    private void checkList() {
        Cache.getUserRepository().checkList(success -> {
            // On success the adapter reloads the group's members and redraws; on failure the list
            // stays as it is.
            if (success) {
                mAdapter.refreshList(mGroupId);
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getTempList());
    }


    private void setEmptyText(String word) {
        String high = getString(R.string.high_light_text, word);
        final String text = StringUtils.format(R.string.search_text_result_empty, high);
        CompatUtils.setHtml(mEmptyView, text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Event id 501 refreshes one member by "userId"; the null check covers an event that
        // arrives before the adapter exists.
        if (event.getId() == 501) {
            if (mAdapter == null) {
                return;
            }
            int userId = event.getInt("userId");
            mAdapter.refreshItem(mGroupId, userId);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {

        // 用户信息更新
        int id = event.getId();
        // Ids 2001 and 2002 update one member, and only for a positive user id.
        if (id == 2001 || id == 2002) {
            int userId = event.getInt("userId");
            if (userId > 0) {
                mAdapter.updateItem(mGroupId, userId);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {

        //表示连接事件
        if (event.getId() == 401) {
            boolean connected = event.getBoolean("connected");
            // Only a successful reconnect runs checkList again.
            if(connected){
                // 重新连接成功
                checkList();
            }
        }
    }


    @Override
    public void onItemClick(int position) {
        // Example: selecting one row makes the count 1 and shows the menu; deselecting it makes
        // the count 0 and hides it again.
        mAdapter.toggle(position);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getSelectedCount() > 0) {
            setMenuVisible(true);
        } else {
            setMenuVisible(false);
        }
    }

    @Override
    public void onMenuItemClick() {
        // The selection is stored because onReceiveResult needs the same ids to update the
        // database after the reply.
        mMembers = mAdapter.getSelectedList();

        //获取原先的群成员列表
        ArrayList<Integer> members = IMMemberDBManager.getInstance().getArrayList(AppData.getUid(), mGroupId);
        //拿到原来的头像信息
        String tempIcon = IMGroupDBManager.getInstance().getGroupIcon(AppData.getUid(), mGroupId);
        // The stored icon string is parsed to a JSON array before the removed members are taken
        // out of it.
        JSONArray icon = JsonUtils.toJsonArr(tempIcon);
        //获取声明群的头像，当有群成员被删除的时候
        mIcon = AvatarCreator.remove(icon, mMembers, members);
        showLoadingDialog(R.string.delete_now);
        CommonGeneralReqData req = CommonGeneralReqData.newInstance();
        req.putString("gid", mGroupId);
        req.put("member", new JSONArray(mMembers));
        req.put("icon", mIcon);
        // The request code 53 must match the check in onReceiveResult.
        API.msgApi(this, (byte) 53, req);
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData resp) {
        if (requestCode == 53) {
            // The loading dialog is dismissed before any check, so an error, a refusal and a
            // success all close it.
            dismissLoadingDialog();
            // On a non-success code the server's description is shown and nothing local changes.
            if (resp.getCode() != HttpConst.Code.SUCCESS) {
                showToast(resp.getDesc());
                return;
            }
            // The cast relies on the reply to request 53 being a ChatGroupResultRespData.
            ChatGroupResultRespData data = (ChatGroupResultRespData) resp;
            boolean result = data.isResult();
            if (result) {
                //更新数据库，删除群成员，更新群头像
                if (mMembers != null) {
                    // The member delete and the icon update each run only when their field is set.
                    IMMemberDBManager.getInstance().deleteList(AppData.getUid(), mGroupId, mMembers);
                }
                if (mIcon != null) {
                    IMGroupDBManager.getInstance().updateGroupIcon(AppData.getUid(), mGroupId, mIcon.toString());
                }
                //更新群成员数量
                int memberCount = Math.max(0, IMGroupDBManager.getInstance().getMemberCount(AppData.getUid(), mGroupId) - mMembers.size());
                IMGroupDBManager.getInstance().updateMemberCount(AppData.getUid(), mGroupId, memberCount);
                //分发事件更新界面列表
                IMEvent imEvent = new IMEvent();
                // Event 1426 carries the group id so that subscribers elsewhere can refresh that
                // group.
                imEvent.setId(1426);
                imEvent.put("groupId", mGroupId);
                EventBus.getDefault().post(imEvent);
                //消息分发
                App.getApp(this).onChannelMessages(false, data.getList());
                // RESULT_OK tells the caller that members were removed.
                setResult(Activity.RESULT_OK);
                finish();

            } else {
                // A false result keeps the screen open with the selection unchanged, so the user
                // can try again.
                showToast(R.string.operation_failed);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // This unregister is paired with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
