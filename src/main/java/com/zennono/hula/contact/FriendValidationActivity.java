/*
 * Confirms a friend application from one user and lets the current user set a remark name for
 * them. The target user id and the applicant's message come from the intent extras, or from the
 * saved state after recreation. The message, when present, is shown in a tip line and can be
 * copied into the remark field. The finish menu sends request 42 with the id and trimmed remark.
 * On a positive result the apply row is set to state 2, the friend is stored with the remark,
 * event 304 is posted and the screen closes with RESULT_OK.
 */
package com.zennono.hula.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.tools.TaskTrigger;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/*
 * 好友验证界面
 */
public class FriendValidationActivity extends BaseActivity implements HttpReceiver, View.OnFocusChangeListener,
        View.OnClickListener {

    private String mContent;
    private String mNickname;
    /**
     * Holds the remark that was actually sent, so the success handler stores that text even if the
     * field was edited while the request was pending.
     */
    private String mTempRemark;

    /**
     * Stays 0 when neither the intent nor the saved bundle carries a "uid" value.
     */
    private int mUserId;

    private TextView mTipView;
    private View mRemarkView;

    private EditText mInputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_validation_layout);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mInputView = (EditText) findView(R.id.friend_validation_remark_input_et);
        mRemarkView = findView(R.id.friend_validation_remark_view);
        mTipView = (TextView) findView(R.id.friend_validation_remark_tip_tv);
        mInputView.setOnFocusChangeListener(this);
        findView(R.id.friend_validation_remark_link_tv).setOnClickListener(this);
        initActionBar(true, R.string.friend_validation);
        createTextMenu(R.string.finish);
        setMenuVisible(true);
        // 获取参数
        getBundle(savedInstanceState);
        // 初始化数据
        initData();
    }

    /*
     * 获取参数
     */
    private void getBundle(Bundle bundle) {
        // A null bundle means a fresh start, so values come from the intent; after recreation they
        // come from the keys written in onSaveInstanceState.
        if (bundle == null) {
            mUserId = getIntent().getIntExtra("uid", 0);
            mContent = getIntent().getStringExtra("content");
        } else {
            mUserId = bundle.getInt("uid", 0);
            mContent = bundle.getString("content");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        outState.putString("content", mContent);
        super.onSaveInstanceState(outState);
    }

    /*
     * 初始化数据
     */
    private void initData() {
        // The nickname starts out as the hint and is copied into the field as real text when the
        // field first gains focus.
        mNickname = Users.getNickName(mUserId);
        mInputView.setHint(mNickname);
        if (!StringUtils.isNullOrEmpty(mContent)) {
            mRemarkView.setVisibility(View.VISIBLE);
            // The message is wrapped in double quotes before formatting, so content hi is passed
            // to the format string as "hi".
            mTipView.setText(StringUtils.format(R.string.friend_validation_apply_message,
                    "\"" + mContent + "\""));
        } else {
            mRemarkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData respData) {
        switch (requestCode) {
            case 42:
                dismissLoadingDialog();
                // 成功
                if (respData.getCode() == HttpConst.Code.SUCCESS) {
                    // A SUCCESS code alone is not enough: the response must also carry a true
                    // result flag, otherwise a generic error toast is shown and the screen stays
                    // open.
                    if (((ResultRespData) respData).isResult()) {
                        // 更新本地列表
                        ApplyDBManager.getInstance().updateState(AppData.getUid(), mUserId, 2);
                        FriendDBManager.getInstance().insertOrReplace(AppData.getUid(), mUserId, mTempRemark);
                        TaskTrigger.onAddFriendOK();    // 添加好友完成任务
                        ApplyEvent applyEvent = new ApplyEvent();
                        applyEvent.setId(304);   // 通知好友已添加
                        applyEvent.put("userId", mUserId);
                        EventBus.getDefault().post(applyEvent);
                        setResult(Activity.RESULT_OK);
                        smoothFinish();
                    } else {
                        showToast(R.string.default_error_tip);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on every focus gain and overwrites whatever was typed with the nickname.
        if (hasFocus) {
            mInputView.setText(mNickname);
            mInputView.setHint("");
        }
    }

    @Override
    public void onClick(View v) {
        if (!StringUtils.isEmpty(mContent)) {
            String introduce = getString(R.string.introduce_start);
            // Every occurrence of the introduce_start text is removed, not only a leading one; the
            // rest is trimmed before it replaces the field.
            String value = mContent.replace(introduce, "");
            mInputView.setText(value.trim());
            mInputView.setHint("");
        }
    }

    @Override
    public void onMenuItemClick() {
        showLoadingDialog(R.string.dispose_now);
        // The remark is trimmed; if the field is blank, an empty string is sent and stored.
        mTempRemark = mInputView.getText().toString().trim();
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("fuid", mUserId);
        reqData.put("remark", mTempRemark);
        // Code 42 is sent as a byte and comes back to case 42 in onReceiveResult, which closes the
        // loading dialog opened above.
        API.userApi(this, (byte) 42, reqData);
    }
}
