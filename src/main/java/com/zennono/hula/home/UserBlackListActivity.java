/*
 * Shows one switch that reflects whether the user given by the "uid" extra is in the local
 * blacklist, and turns the switch into add (request 38) or remove (request 39) calls. Turning it
 * on first asks for confirmation; turning it off sends the remove call at once. onReceiveResult
 * applies a success to the local friend and blacklist tables, posts a FriendEvent and finishes. A
 * failure calls initData, which resets the switch from the local table. Programmatic switch
 * changes detach the listener first so they do not re-enter onCheckedChanged.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.BlacklistDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SwitchButton;
import com.zennono.hula.core.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * -加入黑名单 Activity
 */
public class UserBlackListActivity extends BaseActivity implements HttpReceiver, SwitchButton.OnCheckedChangeListener {

    //对方的id
    private int mUserId = 0;

    //开关
    private SwitchButton mSwitchButton;

    //添加黑名单确认框
    private MessageDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_black_list_layout);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSwitchButton = findView(R.id.user_black_list_sw);
        mSwitchButton.setOnCheckedChangeListener(this);
        initActionBar(true, R.string.add_to_black_list);
        getBundle(savedInstanceState);
        initData();
    }

    /**
     * Restored state wins over the launch Intent; a missing value leaves the id at 0.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getInt("uid", 0);
        } else {
            mUserId = getIntent().getIntExtra("uid", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        // Local lookup keyed by the signed-in user id and the target id; no server call is made
        // here.
        boolean b = BlacklistDBManager.getInstance().exists(AppData.getUid(), mUserId);
        // Detaching the listener stops setChecked from firing onCheckedChanged, which would
        // otherwise pop the confirm dialog or send a remove request.
        mSwitchButton.setOnCheckedChangeListener(null);
        mSwitchButton.setChecked(b);
        mSwitchButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        if (view.getId() == R.id.user_black_list_sw) {
            if (isChecked) {
                // Built once with fixed texts and made non-cancelable, so the user must pick one
                // of the two buttons.
                if (mConfirmDialog == null) {
                    mConfirmDialog = new MessageDialog(this);
                    mConfirmDialog.setTitleText(R.string.add_blacklist);
                    mConfirmDialog.setContent(R.string.add_blacklist_tip);
                    mConfirmDialog.setCancelBtn(R.string.cancel);
                    mConfirmDialog.setConfirmBtn(R.string.confirm);
                    mConfirmDialog.setCancelable(false);
                }
                // The listeners are reattached on every toggle; the lambdas read mUserId when they
                // run.
                mConfirmDialog.setOnDialogConfirmListener(() -> {
                    //调用加入黑名单接口
                    showLoadingDialog(R.string.dispose_now);
                    CommonGeneralReqData reqData = new CommonGeneralReqData();
                    reqData.putInt("uid", mUserId);
                    API.userApi(UserBlackListActivity.this,
                            (byte) 38,
                            reqData
                    );
                });
                // Cancel puts the switch back to off without triggering another callback.
                mConfirmDialog.setOnDialogCancelListener(() -> {
                    mSwitchButton.setOnCheckedChangeListener(null);
                    mSwitchButton.setChecked(false);
                    mSwitchButton.setOnCheckedChangeListener(this);
                });
                mConfirmDialog.show();
            } else {
                //调用移除黑名单接口
                showLoadingDialog(R.string.dispose_now);
                CommonGeneralReqData reqData = new CommonGeneralReqData();
                reqData.putInt("uid", mUserId);
                API.userApi(UserBlackListActivity.this,
                        (byte) 39,
                        reqData
                );
            }
        }
    }

    @Override
    public void onReceiveResult(int index, BaseRespData objectData) {
        // index matches the byte code passed to API.userApi, so 38 is the add result and 39 is the
        // remove result.
        switch (index) {
            case 38:
                dismissLoadingDialog();
                if (objectData.isSuccess()) {
                    // A successful call is cast to ResultRespData; isResult reports whether the
                    // server applied the change.
                    ResultRespData respData = ((ResultRespData)objectData);
                    if (respData.isResult()) {
                        showToast(R.string.add_blacklist_success);
                        //从好友中删除此人，添加到黑名单中
                        FriendDBManager.getInstance().deleteItem(AppData.getUid(), mUserId);
                        BlacklistDBManager.getInstance().insertItem(AppData.getUid(), mUserId);

                        FriendEvent event = new FriendEvent();
                        // Id 1104 marks a user as blacklisted; listeners get the target id under
                        // "userId".
                        event.setId(1104);
                        event.put("userId", mUserId);
                        EventBus.getDefault().post(event);

                        Intent intent = new Intent();
                        // The "result" extra set to true tells the caller the user was
                        // blacklisted.
                        intent.putExtra("result", true);
                        setResult(RESULT_OK, intent);
                        smoothFinish();
                    } else {
                        showToast(R.string.default_error_tip);
                        // Re-reading the table flips the switch back to its stored state.
                        initData();
                    }
                } else {
                    showToast(objectData.getDesc());
                    initData();
                }
                break;
            case 39:
                dismissLoadingDialog();
                if (objectData.isSuccess()) {
                    ResultRespData respData = ((ResultRespData)objectData);
                    if (respData.isResult()) {
                        showToast(R.string.remove_blacklist_success);
                        //从黑名单中移除此人，并添加到好友中
                        FriendDBManager.getInstance().tryInsert(AppData.getUid(), mUserId);
                        BlacklistDBManager.getInstance().deleteItem(AppData.getUid(), mUserId);

                        FriendEvent event = new FriendEvent();
                        // Id 1105 marks a user as removed from the blacklist.
                        event.setId(1105);
                        event.put("userId", mUserId);
                        EventBus.getDefault().post(event);

                        // No extras are sent here, unlike the add path.
                        setResult(RESULT_OK);
                        smoothFinish();
                    } else {
                        showToast(R.string.default_error_tip);
                        initData();
                    }
                } else {
                    showToast(objectData.getDesc());
                    initData();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed so the dialog does not outlive the activity window.
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
        super.onDestroy();
    }

}
