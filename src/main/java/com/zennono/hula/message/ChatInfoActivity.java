/*
 * Shows one chat's details and settings and lets the user change them. The chat id and type come
 * from the launching intent, or from saved state on recreation. Views are shown or hidden by chat
 * type and first filled from the local database. For chat type 2 the screen then asks the server
 * for group info and settings; onReceiveResult stores each response in the database and refreshes
 * the matching views, and the info response can start a paged member sync. Some switch changes are
 * saved locally and announced on EventBus; others send an update request whose result is applied
 * only on success, with mUpdateType recording which update is pending. The EventBus subscription
 * is registered in onCreate and removed in onDestroy.
 */
package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.code.QRCodeDialog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGroupInfoRespData;
import com.zennono.hula.core.data.GetGroupMemberRespData;
import com.zennono.hula.core.data.GetGroupSettingRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateGroupSettingReqData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SwitchButton;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatMemberAdapter;
import com.zennono.hula.message.widgets.AliasSettingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChatInfoActivity extends BaseActivity implements HttpReceiver,
        AdapterView.OnItemClickListener, View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Compared against the locally stored member count in showMoreMember: 51 members shows the
     * "more" link, while exactly 50 hides it.
     */
    private static final int MAX_SIZE = 50;//群成员超过该数量时显示更多

    /**
     * Also the start offset for each member-sync request. Zero means no page has been stored yet
     * in this activity, and the first page's response then clears the stored members.
     */
    private int mMemberCount;//已同步的群成员数量

    /**
     * mAlias holds the alias sent in a pending update request, so the tag-62 handler can save it
     * once the server confirms.
     */
    private String mChatId, mAlias;
    /**
     * mChatType is 1 or 2 and picks the layout and which requests run. mMute holds the pending
     * do-not-disturb value, 1 or 0, until its request succeeds.
     */
    private int mChatType, mMute;
    /**
     * Pending keep value, written to the database only after a successful tag-62 response.
     */
    private boolean mKeep;
    private GridView mGridView;
    private ChatMemberAdapter mAdapter;
    private View mMoreMemberView, mBasicInfoView, mChatAliasView, mChatBottomView, mChatSettingView, mChatDisturbingView, mChatTopView, mChatKeepView,
            mChatManagerView, mChatQuitView, mChatQRCodeView;
    private TextView mChatNameView, mNoticeTitleView, mNoticeContentView, mNoticeHintView, mChatAliasTextView;
    private SwitchButton mChatDisturbingSwitch, mChatTopSwitch, mChatKeepSwitch, mChatDisplaySwitch;

    /**
     * Dialogs are created on first use, reused afterwards, and dismissed and cleared in onDestroy.
     */
    private MessageDialog mClearDialog, mExitDialog;
    private AliasSettingDialog mAliasDialog;
    private QRCodeDialog mQRDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_info_layout);
        // The title starts with a count of 0 and is replaced by setTitleText once a member count
        // is known.
        initActionBar(true, StringUtils.format(R.string.chat_info_title, 0));

        // Must run before initAdapter, setViewState and initViewData, which all read mChatId and
        // mChatType.
        getBundle(savedInstanceState);

        initView();
        initAdapter();
        // Must run before initViewData: for type 2, setShowManager in initViewData re-decides the
        // manager row by ownership, overriding the visibility set here.
        setViewState();
        // Local data is shown first. The server requests that follow only refresh it once their
        // responses arrive.
        initViewData();
        //获取最新的群信息
        getGroupInfo();
        //获取群设置
        getGroupSetting();
        //注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * One listener, this activity, serves every clickable row, and onClick tells them apart by
     * view id. All four switches report to onCheckedChanged.
     */
    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mGridView = (GridView) findView(R.id.chat_info_member_gv);
        mMoreMemberView = findView(R.id.chat_info_more_member_tv);
        mBasicInfoView = findView(R.id.chat_info_group_basic_view);
        mChatNameView = (TextView) findView(R.id.chat_info_group_name_tv);
        mNoticeTitleView = (TextView) findView(R.id.chat_info_group_notice_title_tv);
        mNoticeContentView = (TextView) findView(R.id.chat_info_group_notice_content_tv);
        mNoticeHintView = (TextView) findView(R.id.chat_info_group_notice_tip_tv);
        mChatManagerView = findView(R.id.chat_info_group_manager_view);
        mChatSettingView = findView(R.id.chat_info_setting_view);
        mChatDisturbingView = findView(R.id.chat_info_no_disturbing_view);
        mChatDisturbingSwitch = (SwitchButton) findView(R.id.chat_info_no_disturbing_sw);
        mChatTopView = findView(R.id.chat_info_top_item_view);
        mChatTopSwitch = (SwitchButton) findView(R.id.chat_info_top_item_sw);
        mChatKeepView = findView(R.id.chat_info_keep_item_view);
        mChatKeepSwitch = (SwitchButton) findView(R.id.chat_info_keep_item_sw);
        mChatAliasView = findView(R.id.chat_info_alias_view);
        mChatAliasTextView = (TextView) findView(R.id.chat_info_group_alias_tv);
        mChatDisplaySwitch = (SwitchButton) findView(R.id.chat_info_group_show_name_sw);
        mChatBottomView = findView(R.id.chat_info_bottom_view);
        mChatQRCodeView = findView(R.id.chat_info_group_qr_code_view);
        mChatQuitView = findView(R.id.chat_group_quit_tv);
        // These rows are looked up only to attach the click listener and are not kept in fields.
        findView(R.id.chat_info_group_name_view).setOnClickListener(this);
        findView(R.id.chat_info_group_notice_view).setOnClickListener(this);
        findView(R.id.chat_info_group_alias_view).setOnClickListener(this);
        findView(R.id.chat_info_background_view).setOnClickListener(this);
        findView(R.id.chat_info_find_record_view).setOnClickListener(this);
        findView(R.id.chat_info_clear_record_view).setOnClickListener(this);
        mChatQuitView.setOnClickListener(this);
        mChatQRCodeView.setOnClickListener(this);
        mMoreMemberView.setOnClickListener(this);
        mChatManagerView.setOnClickListener(this);
        mChatDisturbingSwitch.setOnCheckedChangeListener(this);
        mChatTopSwitch.setOnCheckedChangeListener(this);
        mChatKeepSwitch.setOnCheckedChangeListener(this);
        mChatDisplaySwitch.setOnCheckedChangeListener(this);
    }

    /**
     * If the extras are missing, the id is null and the type is 0. Type 0 matches neither branch
     * of setViewState, so every section keeps the visibility set in the layout.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mChatId = getIntent().getStringExtra("chat_id");
            mChatType = getIntent().getIntExtra("chat_type", 0);
        } else {
            // On recreation both are taken from saved state.
            mChatId = savedInstanceState.getString("chat_id");
            mChatType = savedInstanceState.getInt("chat_type", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as the intent extras, so getBundle reads both sources the same way.
        outState.putString("chat_id", mChatId);
        outState.putInt("chat_type", mChatType);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        // The adapter loads the members for this chat id and type. It is loaded again with
        // initData after a finished sync and after member events.
        mAdapter = new ChatMemberAdapter(this);
        mAdapter.initData(mChatId, mChatType);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    private void setViewState() {
        // Type 1 shows only the settings block with the pin switch and hides every group section.
        if (mChatType == 1) {
            mMoreMemberView.setVisibility(View.GONE);
            mBasicInfoView.setVisibility(View.GONE);
            mChatAliasView.setVisibility(View.GONE);
            mChatBottomView.setVisibility(View.GONE);
            mChatSettingView.setVisibility(View.VISIBLE);
            mChatDisturbingView.setVisibility(View.GONE);
            mChatTopView.setVisibility(View.VISIBLE);
            mChatKeepView.setVisibility(View.GONE);
        } else if (mChatType == 2) {
            mBasicInfoView.setVisibility(View.VISIBLE);
            mChatSettingView.setVisibility(View.VISIBLE);
            mChatAliasView.setVisibility(View.VISIBLE);
            mChatBottomView.setVisibility(View.VISIBLE);
            mChatDisturbingView.setVisibility(View.VISIBLE);
            mChatTopView.setVisibility(View.VISIBLE);
            mChatKeepView.setVisibility(View.VISIBLE);
            // The group type comes from the local group table for the current user. Values of 1 or
            // less show the QR code, manager and quit rows, and any larger value hides all three.
            int type = IMGroupDBManager.getInstance().getGroupType(AppData.getUid(), mChatId);
            if (type <= 1) {
                mChatQRCodeView.setVisibility(View.VISIBLE);
                mChatManagerView.setVisibility(View.VISIBLE);
                mChatQuitView.setVisibility(View.VISIBLE);
            } else {
                mChatQRCodeView.setVisibility(View.GONE);
                mChatManagerView.setVisibility(View.GONE);
                mChatQuitView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type 2 fills every group section from the database. Any other type fills only the pin
     * switch. The title is set last in either case.
     */
    private void initViewData() {
        if (mChatType == 2) {
            showMoreMember();
            setGroupName();
            setGroupNotice();
            setShowManager();
            setNoDisturbing();
            setChatTop();
            setKeepGroup();
            setMemberAlias();
            setShowMemberName();
        } else {
            setChatTop();
        }
        setTitleText();
    }

    private void setTitleText() {
        if (mChatType == 1) {
            setActionbarTitle(getString(R.string.chat_info));
        } else {
            // A count of 0 leaves the title as it was, which is the placeholder with 0 until a
            // member count is stored.
            int count = IMGroupDBManager.getInstance().getMemberCount(AppData.getUid(), mChatId);
            if (count > 0)
                setActionbarTitle(StringUtils.format(R.string.chat_info_title, count));
        }
    }

    private void showMoreMember() {
        // Reads the count from the group table, not from the member table, which can lag behind it
        // during a sync.
        int count = IMGroupDBManager.getInstance().getMemberCount(AppData.getUid(), mChatId);
        if (count > MAX_SIZE) {
            mMoreMemberView.setVisibility(View.VISIBLE);
        } else {
            mMoreMemberView.setVisibility(View.GONE);
        }
    }

    private void setGroupName() {
        String name = IMGroupDBManager.getInstance().getGroupName(AppData.getUid(), mChatId);
        // A null or empty name shows the "unnamed" string.
        if (StringUtils.isNullOrEmpty(name)) {
            mChatNameView.setText(getString(R.string.unnamed));
        } else {
            mChatNameView.setText(name);
        }
    }

    private void setGroupNotice() {
        String content = ChatSettingDBManager.getInstance().getNotice(AppData.getUid(), mChatId);
        // The notice is stored as a JSON string, and only its "notice" field is shown. Empty
        // content skips parsing, so json stays null and the hint branch is taken.
        JSONObject json = StringUtils.isEmpty(content) ? null : JsonUtils.toJsonObj(content);
        String notice = json == null ? null : json.optString("notice");
        if (!StringUtils.isNull(notice)) {
            // When a notice exists, the title loses vertical centering so it sits above the
            // content, and the hint is hidden.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mNoticeTitleView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            mNoticeContentView.setVisibility(View.VISIBLE);
            mNoticeContentView.setText(notice);
            mNoticeHintView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mNoticeTitleView.getLayoutParams();
            // Both branches set the centering rule explicitly, so repeated calls leave the layout
            // consistent whichever branch ran before.
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mNoticeContentView.setVisibility(View.GONE);
            mNoticeContentView.setText("");
            mNoticeHintView.setVisibility(View.VISIBLE);
        }
    }

    private void setShowManager() {
        // The manager row shows only when the stored owner uid equals the current user's uid.
        int owner = IMGroupDBManager.getInstance().getOwner(AppData.getUid(), mChatId);
        if (owner == AppData.getUid()) {
            mChatManagerView.setVisibility(View.VISIBLE);
        } else {
            mChatManagerView.setVisibility(View.GONE);
        }
    }

    private void setNoDisturbing() {
        boolean value = ChatSettingDBManager.getInstance().isDnd(AppData.getUid(), mChatId);
        // The listener is removed while the state is set, so filling the switch from the database
        // does not reach onCheckedChanged and send another update request. It is re-attached right
        // after.
        mChatDisturbingSwitch.setOnCheckedChangeListener(null);
        mChatDisturbingSwitch.setChecked(value);
        mChatDisturbingSwitch.setOnCheckedChangeListener(this);
    }

    private void setChatTop() {
        // Pinning is stored as a timestamp, and any value above 0 counts as pinned.
        // onCheckedChanged writes the current time or 0.
        long time = IMChatDBManager.getInstance().getTop(AppData.getUid(), mChatId);
        mChatTopSwitch.setOnCheckedChangeListener(null);
        mChatTopSwitch.setChecked(time > 0);
        mChatTopSwitch.setOnCheckedChangeListener(this);
    }

    private void setKeepGroup() {
        boolean value = ChatSettingDBManager.getInstance().isKeep(AppData.getUid(), mChatId);
        // Same listener detach as setNoDisturbing, so loading the saved keep value sends no
        // request.
        mChatKeepSwitch.setOnCheckedChangeListener(null);
        mChatKeepSwitch.setChecked(value);
        mChatKeepSwitch.setOnCheckedChangeListener(this);
    }

    private void setMemberAlias() {
        mChatAliasTextView.setText(getMemberAlias());
    }

    private void setShowMemberName() {
        // Same listener detach, so loading the saved value does not rewrite it or post an event.
        boolean value = ChatSettingDBManager.getInstance().isShowMemberName(AppData.getUid(), mChatId);
        mChatDisplaySwitch.setOnCheckedChangeListener(null);
        mChatDisplaySwitch.setChecked(value);
        mChatDisplaySwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Falls back to the user's nickname when no alias is stored. The alias dialog also uses this
     * value for its "unchanged" check.
     */
    private String getMemberAlias() {
        String alias = ChatSettingDBManager.getInstance().getAlias(AppData.getUid(), mChatId);
        return !StringUtils.isEmpty(alias) ? alias : AppData.getNickname();
    }

    /**
     * One field serves all three updates. It is set just before each tag-62 request and read when
     * the response arrives, so the handler applies whichever update was started last.
     */
    private int mUpdateType;//1:修改别名;2:免打扰;3:保存群聊

    /**
     * 获取群最新信息
     */
    private void getGroupInfo() {
        // Only type 2 sends this request. Its response arrives in onReceiveResult under tag 61.
        if (mChatType == 2) {
            CommonGeneralReqData json = CommonGeneralReqData.newInstance();
            json.putString("gid", mChatId);
            API.msgApi(this, (byte) 61, json);
        }
    }

    /**
     * 获取群设置
     */
    private void getGroupSetting() {
        // Sends the current uid along with the group id. The response is handled under tag 60.
        if (mChatType == 2) {
            CommonGeneralReqData json = CommonGeneralReqData.newInstance();
            json.putString("gid", mChatId);
            json.putInt("uid", AppData.getUid());
            API.msgApi(this, (byte) 60, json);
        }
    }

    /**
     * 群成员数量不一致时删除会话同步记录
     *
     * @param group 群信息
     */
    private void checkChatGroup(ChatGroup group) {
        // Compares the server's member count with the rows stored locally. On a mismatch the
        // session record is deleted before checkGroupMember runs in the same tag-61 handler, so
        // needSync sees the change.
        if (mChatType == 2) {
            int count = IMMemberDBManager.getInstance().count(AppData.getUid(), mChatId);
            if (group.getMemberCount() != count) {
                AppData.deleteSession(2, mChatId);
            }
        }
    }

    /**
     * 需要时同步群成员列表
     */
    private void checkGroupMember() {
        if (mChatType == 2) {
            // The sync starts only when needSync allows it. Each page's response asks for the next
            // page until the local count reaches the server total.
            if (AppData.needSync(2, mChatId)) {
                //同步群成员列表
                getGroupMember();
            }
        }
    }

    /**
     * 同步群成员
     */
    private void getGroupMember() {
        CommonGeneralReqData json = CommonGeneralReqData.newInstance();
        // Pages by offset. For example, if the first response leaves 20 of 45 members stored,
        // mMemberCount becomes 20 and the next request starts at 20.
        json.setStart(mMemberCount);
        json.putString("gid", mChatId);
        API.msgApi(this, (byte) 54, json);
    }

    /**
     * 退出群聊
     */
    private void quitGroup() {
        ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), mChatId);
        // Without a local group row nothing is sent and a toast is shown instead.
        if (group == null) {
            showToast(R.string.chat_group_info_error);
            return;
        }
        // This loading dialog is dismissed in the tag-56 handler, on both success and failure.
        showLoadingDialog(R.string.dispose_now);
        // 获取群成员
        ArrayList<Integer> list = IMMemberDBManager.getInstance().getArrayList(AppData.getUid(), mChatId);
        // 发送给服务端：发送退群消息
        CommonGeneralReqData json = CommonGeneralReqData.newInstance();
        json.putString("gid", mChatId);
        // The request carries an icon built by AvatarCreator.quit from the group's current icon
        // array and the locally stored member ids.
        json.put("icon", AvatarCreator.quit(JsonUtils.toJsonArr(group.getIcon(), true), list));
        API.msgApi(this, (byte) 56, json);
    }

    @Override
    public void onClick(View v) {
        // Each navigation passes a request code that onActivityResult matches later: 149, 135,
        // 189, 129 and 150 are handled there, and the others are not. The clear and quit checks
        // below form a second if-chain, but because the ids differ only one branch runs per click.
        if (v.getId() == R.id.chat_info_more_member_tv) {
            Navigation.startChatGroupMoreMemberActivity(this, mChatId, 149);
        } else if (v.getId() == R.id.chat_info_group_name_view) {
            Navigation.startChatGroupRenameActivity(this, mChatId, 135);
        } else if (v.getId() == R.id.chat_info_group_qr_code_view) {
            if (mQRDialog == null) {
                mQRDialog = new QRCodeDialog(this);
            }
            ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), mChatId);
            // An empty ChatGroup is shown when no local row exists, so the dialog always gets a
            // non-null group.
            mQRDialog.show(group == null ? new ChatGroup() : group);
        } else if (v.getId() == R.id.chat_info_group_manager_view) {
            Navigation.startChatGroupManagerActivity(this, 148, mChatId);
        } else if (v.getId() == R.id.chat_info_group_notice_view) {
            Navigation.startChatGroupNoticeActivity(this, 189, mChatId);
        } else if (v.getId() == R.id.chat_info_group_alias_view) {
            if (mAliasDialog == null) {
                mAliasDialog = new AliasSettingDialog(this);
            }
            // The listener is set again on each open. Its check compares the entered alias with
            // the current alias or nickname, and an unchanged value sends nothing.
            mAliasDialog.setText(getMemberAlias()).setListener(alias -> {
                String oldAlias = getMemberAlias();
                if (oldAlias == null || !oldAlias.equals(alias)) {
                    // The update type and alias are recorded before the request so the tag-62
                    // handler knows what to save.
                    mUpdateType = 1;
                    mAlias = alias;
                    //修改别名
                    showLoadingDialog(R.string.setting_now);
                    UpdateGroupSettingReqData json = new UpdateGroupSettingReqData();
                    json.setGid(mChatId);
                    json.setAlias(alias);

                    API.msgApi(ChatInfoActivity.this, (byte) 62, json);
                }
            });
            mAliasDialog.show();
        } else if (v.getId() == R.id.chat_info_background_view) {
            Navigation.startSettingChatBackgroundActivity(this, 109, mChatId);
        } else if (v.getId() == R.id.chat_info_find_record_view) {
            Navigation.startChatRecordSearchActivity(this, 137, mChatId, mChatType);
        }
        if (v.getId() == R.id.chat_info_clear_record_view) {
            if (mClearDialog == null) {
                mClearDialog = new MessageDialog(this)
                        .setTitleText(R.string.clean)
                        .setContent(R.string.clear_chat_record_hint)
                        .setConfirmBtn(R.string.clean)
                        .setCancelBtn(R.string.cancel);
            }
            // The dialog is built once, but its confirm listener is set on every click. Confirming
            // clears only the locally stored messages; nothing is sent to the server.
            mClearDialog.setOnDialogConfirmListener(() -> {
                //删除数据库数据
                IMMessageDBManager.getInstance().clearRecord(AppData.getUid(), mChatId);
                //发通知
                IMEvent event = new IMEvent();
                // Event 1462 carries the chat id so other subscribers can react to the cleared
                // history.
                event.setId(1462);
                event.put("chatId", mChatId);
                EventBus.getDefault().post(event);
                //显示提示
                showToast(R.string.clear_finish);
            });
            mClearDialog.show();
        } else if (v.getId() == R.id.chat_group_quit_tv) {
            if (mExitDialog == null) {
                mExitDialog = new MessageDialog(this);
            }
            // Title, content, buttons and the confirm action are set on every click, and
            // confirming runs quitGroup.
            mExitDialog.setTitleText(R.string.quit_chat_group)
                    .setContent(R.string.quit_chat_group_hint)
                    .setConfirmBtn(R.string.confirm)
                    .setCancelBtn(R.string.cancel)
                    .setOnDialogConfirmListener(this::quitGroup);
            mExitDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Member id -1 is the add entry and -2 the remove entry in the adapter's list. Any other
        // id is a real member, whose home page is opened.
        ChatMember item = mAdapter.getItem(position);
        switch (item.getMid()) {
            case -1:
                //添加成员
                if (mChatType == 2) {
                    // The ids of current members are passed to the contact picker; its result
                    // comes back under request code 129.
                    ArrayList<Integer> members = IMMemberDBManager.getInstance().getArrayList(AppData.getUid(), mChatId);
                    Navigation.startSelectContactsActivity(this, mChatId, members, 129);
                } else if (mChatType == 1) {
                    // For type 1 the chat id is parsed as an int and passed on. A RESULT_OK under
                    // code 150 then closes this screen as well.
                    Navigation.startSingleToGroupActivity(this, 3, StringUtils.parseInt(mChatId), 150);
                }
                break;
            case -2:
                //移除成员
                Navigation.startChatGroupRemoveMemberActivity(this, mChatId, 149);
                break;
            default:
                Navigation.startHomePageActivity(this, 118, item.getMid());
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        // The show-name and pin switches save to the database at once and post an event. The
        // do-not-disturb and keep switches instead send an update request and wait for the
        // response before saving.
        int id = buttonView.getId();
        if (id == R.id.chat_info_group_show_name_sw) {
            //保存至数据库
            ChatSettingDBManager.getInstance().updateShowName(AppData.getUid(), mChatId, isChecked);
            //发送事件
            IMEvent event = new IMEvent();
            event.setId(1431);
            event.put("chatId", mChatId);
            event.put("show", isChecked);
            EventBus.getDefault().post(event);
        } else if (id == R.id.chat_info_top_item_sw) {
            // For example, switching pin on stores the current time in milliseconds, which
            // setChatTop reads as pinned because it is above 0. Switching it off stores 0.
            long top = isChecked ? System.currentTimeMillis() : 0;
            //保存至数据库
            IMChatDBManager.getInstance().updateTop(AppData.getUid(), mChatId, top);
            //发送事件
            IMEvent event = new IMEvent();
            event.setId(1445);
            event.put("chatId", mChatId);
            event.put("top", top);
            EventBus.getDefault().post(event);
        } else if (id == R.id.chat_info_no_disturbing_sw) {
            // The pending type and value must be set before the request so the tag-62 handler can
            // save the matching setting.
            mUpdateType = 2;
            mMute = isChecked ? 1 : 0;
            showLoadingDialog(R.string.setting_now);
            UpdateGroupSettingReqData json = new UpdateGroupSettingReqData();
            json.setMute(mMute);
            json.setGid(mChatId);
            API.msgApi(ChatInfoActivity.this, (byte) 62, json);
        } else if (id == R.id.chat_info_keep_item_sw) {
            // mKeep keeps the requested value until the response arrives, and it is saved only on
            // success.
            mUpdateType = 3;
            mKeep = isChecked;
            showLoadingDialog(R.string.setting_now);
            UpdateGroupSettingReqData json = new UpdateGroupSettingReqData();
            json.setKeep(mKeep);
            json.setGid(mChatId);
            API.msgApi(ChatInfoActivity.this, (byte) 62, json);
        }
    }

    @Override
    public void onReceiveResult(int tag, BaseRespData t) {
        // The tag equals the byte passed to API.msgApi for the request. Tags 54, 60 and 61 come
        // from the initial load and the member sync; 56 and 62 come from user actions.
        switch (tag) {
            case 54:
                if (t.isSuccess()) {
                    GetGroupMemberRespData json = (GetGroupMemberRespData) t;
                    List<ChatMember> members = json.getList();
                    // A zero offset marks the first page of this sync, so the old member rows are
                    // removed before new ones are stored.
                    if (mMemberCount == 0) {
                        //第一次同步先删除全部
                        IMMemberDBManager.getInstance().clear(AppData.getUid(), mChatId);
                    }
                    //保存至数据库
                    if (members != null)
                        IMMemberDBManager.getInstance().insertMemberList(AppData.getUid(), mChatId, members);
                    //更新同步数量
                    mMemberCount = IMMemberDBManager.getInstance().count(AppData.getUid(), mChatId);
                    // The stored row count, not the page size, decides progress. The loop ends
                    // once the count reaches the server's total, and only then is the sync marked
                    // done and the grid reloaded.
                    if (mMemberCount < json.getCount()) {
                        getGroupMember();
                    } else {
                        //同步完成
                        AppData.setSyncOK(2, mChatId);
                        //刷新列表
                        mAdapter.initData(mChatId, mChatType);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(t.getDesc());
                }
                break;
            case 61:
                if (t.isSuccess()) {
                    // The tag-61 handler stores the notice and caches the group, then refreshes
                    // the title, member link, name and notice from that stored data.
                    GetGroupInfoRespData json = (GetGroupInfoRespData) t;
                    ChatGroup group = json.getGroup();
                    checkChatGroup(group);
                    //更新数据库
                    ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                    ChatSettingDBManager.getInstance().updateNotice(AppData.getUid(), mChatId, json.getNotice());
                    //更新缓存
                    Cache.getGroupRepository().put(group);
                    //更新UI
                    setTitleText();
                    showMoreMember();
                    setGroupName();
                    setGroupNotice();
                    //检查群成员
                    checkGroupMember();
                } else {
                    showToast(t.getDesc());
                }
                break;
            case 60:
                if (t.isSuccess()) {
                    GetGroupSettingRespData json = (GetGroupSettingRespData) t;
                    //更新数据库
                    ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                    ChatSettingDBManager.getInstance().updateSetting(AppData.getUid(), mChatId, json.getSetting());
                    //更新UI
                    setMemberAlias();
                    setNoDisturbing();
                    setKeepGroup();
                } else {
                    showToast(t.getDesc());
                }
                break;
            case 62:
                // Dismissed before any branch, so the loading dialog closes on success and on
                // failure alike.
                dismissLoadingDialog();
                if (t.isSuccess()) {
                    ResultRespData json = (ResultRespData) t;
                    if (json.isResult()) {
                        switch (mUpdateType) {
                            case 1:
                                // An empty alias is not saved, so the label keeps the stored alias
                                // or the nickname.
                                if (!StringUtils.isNullOrEmpty(mAlias)) {
                                    //更新数据库
                                    ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                                    ChatSettingDBManager.getInstance().updateAlias(AppData.getUid(), mChatId, mAlias);
                                    //更新UI
                                    setMemberAlias();
                                }
                                break;
                            case 2:
                                //更新数据库
                                ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                                ChatSettingDBManager.getInstance().updateMute(AppData.getUid(), mChatId, mMute);
                                //更新UI
                                setNoDisturbing();
                                break;
                            case 3:
                                //更新数据库
                                ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                                ChatSettingDBManager.getInstance().updateKeep(AppData.getUid(), mChatId, mKeep);
                                //更新UI
                                setKeepGroup();
                                break;
                        }
                    } else {
                        // On any failure both switches are reloaded from the database, so a switch
                        // the user toggled returns to its saved state. The alias label never
                        // changed, so it needs no reload.
                        showToast(R.string.operation_failed);
                        setNoDisturbing();
                        setKeepGroup();
                    }
                } else {
                    showToast(t.getDesc());
                    setNoDisturbing();
                    setKeepGroup();
                }
                break;
            case 56:
                dismissLoadingDialog();
                if (t.isSuccess()) {
                    ResultRespData json = (ResultRespData) t;
                    // On success every local trace of the group is removed: messages, group row,
                    // members and chat entry. Event 1430 is posted, then the screen closes with
                    // RESULT_OK.
                    if (json.isResult()) {
                        //删除本地群信息
                        IMMessageDBManager.getInstance().clearRecord(AppData.getUid(), mChatId);
                        IMGroupDBManager.getInstance().deleteGroup(AppData.getUid(), mChatId);
                        IMMemberDBManager.getInstance().clear(AppData.getUid(), mChatId);
                        IMChatDBManager.getInstance().deleteChat(AppData.getUid(), mChatId);
                        //发送事件
                        IMEvent event = new IMEvent();
                        event.setId(1430);
                        event.put("chatId", mChatId);
                        EventBus.getDefault().post(event);
                        //关闭页面
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(t.getDesc());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 149 and 129 only redraw the grid from the adapter's current data; initData is not
        // called here.
        if (requestCode == 149 || requestCode == 129) {
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 135) {
            //修改群聊名称
            if (resultCode == RESULT_OK && mChatType == 2) {
                setGroupName();
            }
        } else if (requestCode == 189) {
            //修改群公告
            if (resultCode == RESULT_OK && mChatType == 2) {
                setGroupNotice();
            }
        } else if (requestCode == 150) {
            // A successful result from the screen started with code 150 is passed on to this
            // screen's caller, and this screen closes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private boolean isThis(String groupId) {
        // Returns false when mChatId is null or does not equal groupId, including when groupId is
        // null.
        return mChatId != null && mChatId.equals(groupId);
    }

    /**
     * Delivered on the main thread, so the handler can update views directly. Events 1401 and 1426
     * to 1429 reload the member grid and the count-based views; 1425 refreshes the owner shown in
     * the grid and the manager row. Each acts only when its groupId matches this chat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        switch (event.getId()) {
            case 1401:
            case 1426:
            case 1427:
            case 1428:
            case 1429:
                if (isThis(event.getString("groupId"))) {
                    //刷新
                    mAdapter.initData(mChatId, mChatType);
                    mAdapter.notifyDataSetChanged();
                    //更新UI
                    showMoreMember();
                    setTitleText();
                }
                break;
            case 1425:
                if (isThis(event.getString("groupId"))) {
                    mAdapter.updateOwner(mChatId);
                    mAdapter.notifyDataSetChanged();
                    setShowManager();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // Event 2001 only redraws the grid from the adapter's current data.
        if (event.getId() == 2001) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Cache event 501 likewise only redraws the grid.
        if (event.getId() == 501) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        // The user id is turned into a string before comparing with the chat id. A match is only
        // possible when the chat id is that numeric id, as with type 1 chats, whose id is parsed
        // as an int.
        if (event.getId() == 1104 &&
                isThis(String.valueOf(event.getInt("userId")))) {
            //关闭页面
            silentlyFinish();
        }
    }

    @Override
    protected void onDestroy() {
        // Each open dialog is dismissed and its reference dropped. Android reports a leaked window
        // if a dialog is still showing when its activity is destroyed.
        if (mAliasDialog != null) {
            mAliasDialog.dismiss();
            mAliasDialog = null;
        }
        if (mQRDialog != null) {
            mQRDialog.dismiss();
            mQRDialog = null;
        }
        if (mClearDialog != null) {
            mClearDialog.dismiss();
            mClearDialog = null;
        }
        if (mExitDialog != null) {
            mExitDialog.dismiss();
            mExitDialog = null;
        }
        //注销事件
        EventBus.getDefault().unregister(this);
        // Unregistering comes before super.onDestroy, so no further events reach this activity
        // once it is destroyed.
        super.onDestroy();
    }
}
