/*
 * Shows a chat group's name, icon and member count and lets the user join it, in one of two modes
 * read from the type extra. In type 1 the user applies on their own and the join button shows at
 * once. In type 2 another user's invite is shown and the group is fetched again with command 61;
 * the reply replaces the group and says whether the user is already a member. Joining sends
 * command 76; on a positive result the chat setting, group and own membership are stored locally,
 * the chat room opens and the activity finishes with RESULT_OK.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGroupInfoRespData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class ChatGroupInfoActivity extends BaseActivity implements HttpReceiver, View.OnClickListener {

    /**
     * Group being shown. In type 2 it is replaced by the server's copy after command 61, and every
     * method that reads it checks for null first.
     */
    private ChatGroup mGroup;

    /**
     * Id of the user whose invite is shown; it is sent as fuid when joining.
     */
    private int mUserId;
    /**
     * 1 for a self-applied join, 2 for an invite. Any other value only draws the group info, and
     * no button visibility is set here.
     */
    private int mType;
    /**
     * Set only from the command 61 reply and not saved in onSaveInstanceState, so after recreation
     * it is false until that request answers again.
     */
    private boolean mIsMember;

    private GroupImageView chat_group_icon_iv;
    private TextView chat_group_name_tv;
    private TextView chat_group_member_tv;
    private TextView chat_group_desc_tv;
    private TextView chat_group_state_tv;
    private TextView chat_group_join_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_chat_group_info_layout);
        // Must run before initViewData, which reads mType, mGroup and mUserId.
        getBundle(savedInstanceState);
        initActionBar(true, R.string.chat_group);
        initView();
        initViewData();
    }

    private void getBundle(Bundle savedInstanceState) {
        // A saved state takes precedence over the intent. The keys data, id and type match those
        // written in onSaveInstanceState, and a missing int reads as 0.
        if (savedInstanceState != null) {
            mGroup = (ChatGroup) savedInstanceState.getSerializable("data");
            mUserId = savedInstanceState.getInt("id");
            mType = savedInstanceState.getInt("type");
        } else {
            mGroup = (ChatGroup) getIntent().getSerializableExtra("data");
            mUserId = getIntent().getIntExtra("id", 0);
            mType = getIntent().getIntExtra("type", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", mUserId);
        outState.putInt("type", mType);
        outState.putSerializable("data", mGroup);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        chat_group_icon_iv = findView(R.id.chat_group_icon_iv);
        chat_group_name_tv = findView(R.id.chat_group_name_tv);
        chat_group_member_tv = findView(R.id.chat_group_member_tv);
        chat_group_desc_tv = findView(R.id.chat_group_desc_tv);
        chat_group_state_tv = findView(R.id.chat_group_state_tv);
        chat_group_join_tv = findView(R.id.chat_group_join_tv);

        chat_group_join_tv.setOnClickListener(this);
    }

    private void initViewData() {
        setGroupInfo();
        // Type 1 needs no server call, so the confirmation hint and join button show right away.
        if (mType == 1) { //主动申请
            chat_group_desc_tv.setText(R.string.confirm_add_group_hint);
            chat_group_join_tv.setVisibility(View.VISIBLE);
            chat_group_state_tv.setVisibility(View.GONE);
        } else if (mType == 2) {//好友邀请
            // The invite text is drawn at once with the inviter's current name, and a cache check
            // is requested for that user.
            updateInviteInfo(true);
            if (mGroup != null) {
                showLoadingDialog(R.string.get_data_now);
                CommonGeneralReqData reqData = new CommonGeneralReqData();
                reqData.putString("gid", mGroup.getGid());
                // Command 61 fetches the current group and membership; the reply is handled in
                // onReceiveResult.
                API.msgApi(this, (byte) 61, reqData);
            }
        }
    }

    /**
     * Runs after command 61 succeeds. It redraws from the fresh group, rebuilds the invite text
     * without another cache check, and shows the state label instead of the join button when the
     * user is already a member.
     */
    private void initInviteInfo() {
        setGroupInfo();
        updateInviteInfo(false);
        if (mIsMember) {
            chat_group_join_tv.setVisibility(View.GONE);
            chat_group_state_tv.setVisibility(View.VISIBLE);
        } else {
            chat_group_join_tv.setVisibility(View.VISIBLE);
            chat_group_state_tv.setVisibility(View.GONE);
        }
    }

    /**
     * checkUser is true only on the first draw; later redraws pass false, so no further cache
     * check is requested.
     */
    private void updateInviteInfo(boolean checkUser) {
        String name = Users.getName(mUserId);
        String hint = StringUtils.format(R.string.chat_group_invite_text, name);
        chat_group_desc_tv.setText(hint);
        if (checkUser) {
            Cache.getUserRepository().check(mUserId);
        }
    }

    private void setGroupInfo() {
        if (mGroup != null) {
            // update(true) is called on the group before its name, icon and member count are read.
            mGroup.update(true);
            chat_group_name_tv.setText(mGroup.getGroupName());
            chat_group_icon_iv.load(mGroup.getGroupIcon(), true);
            String member = StringUtils.format(R.string.group_member_count, mGroup.getMemberCount());
            chat_group_member_tv.setText(member);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_group_join_tv && mGroup != null) {
            // The request carries the group's icon list with the current user's id added by
            // AvatarCreator, plus the inviter id and the same type the screen was opened with.
            JSONArray inArr = JsonUtils.toJsonArr(mGroup.getIcon());
            showLoadingDialog(R.string.add_now);
            CommonGeneralReqData reqData = new CommonGeneralReqData();
            reqData.putString("gid", mGroup.getGid());
            reqData.putInt("fuid", mUserId);
            reqData.put("icon", AvatarCreator.add(inArr, AppData.getUid()));
            reqData.putInt("type", mType);
            API.msgApi(this, (byte) 76, reqData);
        }
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData respData) {
        // Both replies dismiss the loading dialog first; a server failure shows its description
        // and leaves the screen open.
        if (cmd == 76) {
            dismissLoadingDialog();
            if (respData.isSuccess()) {
                ChatGroupResultRespData resultRespData = (ChatGroupResultRespData) respData;
                // A successful response can still carry a false result, which shows add_failed and
                // keeps the screen open.
                if (resultRespData.isResult()) {
                    // Before the chat room opens, the returned channel messages go to the app. The
                    // chat setting, the group and the own membership row are also stored locally.
                    App.getApp(this).onChannelMessages(false, resultRespData.getList());
                    if (mGroup != null) {
                        ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mGroup.getGid());
                        IMGroupDBManager.getInstance().insertItem(AppData.getUid(), mGroup);
                        IMMemberDBManager.getInstance().insertItem(AppData.getUid(), mGroup.getGid(), AppData.getUid());
                        Navigation.startChatRoomActivity(this, mGroup.getGid(), 2);
                    }
                    // Finishes with RESULT_OK even when mGroup is null; in that case nothing is
                    // stored and no chat room opens.
                    setResult(RESULT_OK);
                    silentlyFinish();
                } else {
                    showToast(R.string.add_failed);
                }
            } else {
                showToast(respData.getDesc());
            }
        } else if (cmd == 61) {
            dismissLoadingDialog();
            if (respData.isSuccess()) {
                GetGroupInfoRespData infoRespData = (GetGroupInfoRespData) respData;
                // The server's group replaces the one from the intent, so a later join uses its
                // gid and icon.
                mGroup = infoRespData.getGroup();
                mIsMember = infoRespData.isMember();
                initInviteInfo();
            } else {
                showToast(respData.getDesc());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int eventId = event.getId();
        // Event 501 redraws the group fields and, for invites only, the inviter text, passing
        // false so no new check is started.
        if (eventId == 501) {
            setGroupInfo();
            if (mType == 2) {
                updateInviteInfo(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
