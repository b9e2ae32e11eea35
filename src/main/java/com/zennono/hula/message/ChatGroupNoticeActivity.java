/*
 * Lets a group's members read the group notice and lets the group owner edit, post or clear it. On
 * open it reads the group id, decides edit rights from the stored owner, and loads the saved
 * notice JSON (text, author uid, time in seconds) to fill the editor and the author row. Edits
 * toggle a finish menu; confirming sends request 57, and a positive result rewrites the stored
 * notice, sends an "@ everyone" group text, and posts an IMEvent before closing. Back or home with
 * unsaved edits asks before leaving, and cache event 501 redraws the author once their user data
 * arrives.
 */
package com.zennono.hula.message;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChatGroupNoticeActivity extends BaseActivity implements HttpReceiver {

    /**
     * Group whose notice is shown; restored from the saved state so it survives recreation.
     */
    private String mGroupId;

    private View mNoticeInfoView;
    private ImageView mIconImageView;
    private TextView mNameTextView;
    private TextView mUpdateTimeView;
    private View mEditTipView;
    private EditText mContentView;

    /**
     * Notice as last stored; the editor text is compared against it to tell whether there are
     * unsaved edits.
     */
    private String mNotice;
    private int mCreator;
    /**
     * Stored in seconds, multiplied by 1000 before display.
     */
    private long mCreateTime;

    private MessageDialog mExitDialog;
    private MessageDialog mPostDialog;

    /**
     * True when the editor text differs from the stored notice; it drives both the finish menu and
     * the exit prompt.
     */
    private boolean mMenuVisible;
    /**
     * Set while request 57 is in flight so the back key is swallowed until the response arrives.
     */
    private boolean mRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onCacheEvent only runs while the
        // screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_notice_layout);
        // Must run before initPermission and initData, which both look up data by mGroupId.
        getBundle(savedInstanceState);
        initView();
        initPermission();
        initData();
        initActionBar(true, R.string.chat_group_notice);
        createTextMenu(R.string.finish);
    }

    //获取Bundle
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mGroupId = getIntent().getStringExtra("group_id");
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

    //初始化View
    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mNoticeInfoView = findView(R.id.chat_group_notice_info_rl);
        mIconImageView = (ImageView) findView(R.id.chat_group_notice_creator_icon_iv);
        mNameTextView = (TextView) findView(R.id.chat_group_notice_creator_name_tv);
        mUpdateTimeView = (TextView) findView(R.id.chat_group_notice_update_time_tv);
        mEditTipView = findView(R.id.chat_group_notice_edit_fl);
        mContentView = (EditText) findView(R.id.chat_group_notice_content_tv);
        mContentView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable text) {
                // Compares the trimmed text, so trailing spaces alone never count as an edit: with
                // mNotice "Hi", typing "Hi " leaves the menu hidden.
                String notice = mContentView.getText().toString().trim();
                // With no stored notice any non-empty text is an edit; otherwise only text that
                // differs from the stored notice is.
                if (StringUtils.isEmpty(mNotice)) {
                    mMenuVisible = !StringUtils.isEmpty(notice);
                    setMenuVisible(mMenuVisible);
                } else {
                    mMenuVisible = !notice.equals(mNotice);
                    setMenuVisible(mMenuVisible);
                }
            }
        });
    }

    //初始化权限
    private void initPermission() {
        int owner = IMGroupDBManager.getInstance().getOwner(AppData.getUid(), mGroupId);
        // Only the owner gets an editable field; everyone else sees the edit tip instead, so they
        // can never open the post dialog.
        mContentView.setFocusable(owner == AppData.getUid());
        mEditTipView.setVisibility(owner == AppData.getUid() ? View.GONE : View.VISIBLE);
    }

    //初始化数据
    private void initData() {
        String json = ChatSettingDBManager.getInstance().getNotice(AppData.getUid(), mGroupId);
        // If nothing is stored or the JSON cannot be parsed, the fields keep their defaults (null
        // notice, creator 0, time 0).
        JSONObject jsonObj = JsonUtils.toJsonObj(json);
        if (jsonObj != null) {
            mNotice = jsonObj.optString("notice");
            mCreator = jsonObj.optInt("uid");
            mCreateTime = jsonObj.optLong("time");
        }
        mUpdateTimeView.setText(DateTime.getDateTime(mCreateTime * 1000));
        // Setting the text here fires the text listener; a notice saved by this screen is trimmed,
        // so it matches mNotice and the menu starts hidden.
        initNotice();
        initCreator(true);
    }

    //初始化Creator
    private void initCreator(boolean getUserInfo) {
        // A creator of 0 means no notice was loaded, so the author row is left untouched.
        if (mCreator > 0) {
            UserObject userObj = Cache.getUserRepository().get(mCreator);
            if (userObj != null) {
                ImageLoader.loadNormal(this, userObj.getAvatarUrl(), mIconImageView);
            } else if (getUserInfo) {
                Cache.getUserRepository().get(mCreator);
            }
            // Name fallback order: the viewer's remark for the friend, then the member alias in
            // this group, then the cached nickname, otherwise null.
            String alias = FriendDBManager.getInstance().getRemark(AppData.getUid(), mCreator);
            if (StringUtils.isEmpty(alias)) {
                alias = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), mGroupId, mCreator);
            }
            if (StringUtils.isEmpty(alias)) {
                alias = userObj == null ? null : userObj.getNickName();
            }
            mNameTextView.setText(alias);
        }
    }

    //初始化Notice
    private void initNotice() {
        // With no notice the info row (author and time) is hidden, so the zero time set in
        // initData is never shown.
        if (StringUtils.isNull(mNotice)) {
            mContentView.setText("");
            mNoticeInfoView.setVisibility(View.GONE);
        } else {
            mContentView.setText(mNotice);
            // Puts the cursor at the end of the loaded text.
            mContentView.setSelection(mContentView.getText().length());
            mNoticeInfoView.setVisibility(View.VISIBLE);
        }
    }

    //菜单项点击
    @Override
    public void onMenuItemClick() {
        showConfirmDialog();
    }

    //左上点击
    @Override
    public void onHomeBtnClick() {
        if (!showExitDialog()) {
            super.onHomeBtnClick();
        }
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A true return consumes the key: either a request is pending or the exit dialog has
            // been shown for unsaved edits.
            if (mRequesting || showExitDialog()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //确定提示
    private void showConfirmDialog() {
        if (mPostDialog == null) {
            mPostDialog = new MessageDialog(this);
            mPostDialog.setTitleText(R.string.chat_group_notice);
            mPostDialog.setConfirmBtn(R.string.confirm);
            mPostDialog.setCancelBtn(R.string.cancel);
        }
        // The prompt is chosen from the current text, so the dialog is rebuilt with the right
        // message each time: empty text means clearing the notice.
        if (StringUtils.isEmpty(mContentView.getText().toString().trim())) {
            mPostDialog.setContent(R.string.clear_chat_group_notice_tip);
        } else {
            mPostDialog.setContent(R.string.post_chat_group_notice_tip);
        }
        mPostDialog.setOnDialogConfirmListener(this::postNotice);
        mPostDialog.show();
    }

    //返回提示信息
    private boolean showExitDialog() {
        // Only prompts when there are unsaved edits; the return value tells callers whether
        // leaving was intercepted.
        if (mMenuVisible) {
            if (mExitDialog == null) {
                mExitDialog = new MessageDialog(this);
                mExitDialog.setTitleText(R.string.hint);
                mExitDialog.setContent(R.string.dynamic_exit_post_tip);
                mExitDialog.setConfirmBtn(R.string.exit);
                mExitDialog.setCancelBtn(R.string.cancel);
                mExitDialog.setOnDialogConfirmListener(this::finish);
            }
            mExitDialog.show();
        }
        return mMenuVisible;
    }

    //修改公告
    private void postNotice() {
        // Cleared again in onReceiveResult whatever the outcome.
        mRequesting = true;
        showLoadingDialog(R.string.save_now);
        String content = mContentView.getText().toString().trim();
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("gid", mGroupId);
        reqData.putString("notice", StringUtils.getNull(content));
        API.msgApi(this, (byte) 57, reqData);
    }

    //处理响应结果
    @Override
    public void onReceiveResult(int action, BaseRespData respData) {
        if (action == 57) {
            mRequesting = false;
            dismissLoadingDialog();
            if (respData.isSuccess()) {
                // A successful response can still carry a false result, which is reported as a
                // failed setting rather than closing the screen.
                if (((ChatGroupResultRespData) respData).isResult()) {
                    String content = mContentView.getText().toString().trim();
                    // Non-empty text is stored with this user as author and the current time in
                    // seconds; empty text stores an empty notice instead.
                    if (!StringUtils.isNullOrEmpty(content)) {
                        //更新公告数据
                        long time = System.currentTimeMillis() / 1000;
                        JSONObject jsonObj = JsonUtils.buildJson(
                                "uid", AppData.getUid(),
                                "notice", content,
                                "time", time
                        );
                        ChatSettingDBManager.getInstance().updateNotice(AppData.getUid(), mGroupId, jsonObj.toString());
                        // The notice is also announced in the group chat with the "@ everyone"
                        // prefix on its own line before the text.
                        String atMessage = getString(R.string.at_anybody) + "\n" + content;
                        IMMessage moObj = IM.buildText(mGroupId, 2, atMessage);
                        IM.sendMessage(moObj);
                        // Records the sent message's id and time against this chat so the chat
                        // list can sort by it.
                        IMChatDBManager.getInstance()
                                .updateMessage(AppData.getUid(), mGroupId, moObj.getMoid(), moObj.getTime());
                        //更新界面
                        IMEvent iMEvent = new IMEvent();
                        // Carries the chat id, message id and sort key so listeners can refresh
                        // that conversation.
                        iMEvent.setId(1442);
                        iMEvent.put("chatId", mGroupId);
                        iMEvent.put("moId", moObj.getMoid());
                        iMEvent.put("sortKey", moObj.getTime());
                        EventBus.getDefault().post(iMEvent);
                    } else {
                        ChatSettingDBManager.getInstance().updateNotice(AppData.getUid(), mGroupId, "");
                    }
                    setResult(Activity.RESULT_OK);
                    smoothFinish();
                } else {
                    showToast(R.string.set_failed_tip);
                }
            } else {
                showToast(respData.getDesc());
            }
        }
    }

    //处理缓存事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Passes false so an author still missing from the cache does not start another lookup.
        if (event.getId() == 501) {
            initCreator(false);
        }
    }

    //销毁
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
