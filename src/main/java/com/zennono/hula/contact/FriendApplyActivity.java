/*
 * Shows a form for sending a friend application to the user in the "uid" extra, with the message
 * and remark prefilled from Prefs or from defaults. The text menu item sends the request, or
 * closes at once if the user is already a friend. Request id 36 comes back through
 * onReceiveResult, which closes the screen with RESULT_OK and the uid when the server reports a
 * true result. mRequesting keeps a second send from starting while one is pending.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xtext.CEditText;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class FriendApplyActivity extends BaseActivity implements HttpReceiver {
    private CEditText mContentView;
    private CEditText mRemarkView;

    /**
     * Set in sendApply and cleared when the id 36 reply arrives, so repeated menu taps send only
     * one request.
     */
    private boolean mRequesting;

    private int mUserId;
    private String mNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply_layout);
        getBundle(savedInstanceState);
        initActionBar(true, R.string.apply_for_verification);
        createTextMenu(R.string.send);
        setMenuVisible(true);
        initView();
        initData();
    }

    /**
     * A fresh launch reads the intent and a recreation reads the saved bundle; the uid falls back
     * to 0 and the nickname may be null.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mUserId = intent.getIntExtra("uid", 0);
            mNickname = intent.getStringExtra("nickname");
        } else {
            mUserId = savedInstanceState.getInt("uid", 0);
            mNickname = savedInstanceState.getString("nickname");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        outState.putString("nickname", mNickname);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mContentView = ((CEditText) findView(R.id.friend_apply_content_et));
        mRemarkView = ((CEditText) findView(R.id.friend_apply_remark_et));
        // Fill the remark with its hint when it gains focus while empty
        mRemarkView.setOnFocusChangeListener((v, hasFocus) -> {
            Editable editable = mRemarkView.getText();
            if (hasFocus && editable.length() == 0) {
                mRemarkView.setText(mRemarkView.getHint());
            }
        });
        // Tapping the field's drawable clears the hint, so the focus listener then no longer
        // copies the old remark into the empty field.
        mRemarkView.setListener(new CEditText.OnEditTextDrawableEventListener() {
            @Override
            public void onEditTextDrawableClick(View view) {
                mRemarkView.setHint(null);
            }

            @Override
            public void onEditTextDrawableHide(View view) {

            }

            @Override
            public void onEditTextDrawableShow(View view) {

            }
        });
    }

    /**
     * The message is the saved text, or the introduce_prefix string formatted with the own
     * nickname. The remark is the text saved for this uid, or else the passed nickname, and it is
     * shown only as a hint.
     */
    private void initData() {
        String content = Prefs.getApplyContent();
        if (StringUtils.isEmpty(content)) {
            content = StringUtils.format(getString(R.string.introduce_prefix), new Object[]{AppData.getNickname()});
        }
        String remark = Prefs.getApplyRemark(mUserId);
        if (StringUtils.isEmpty(remark)) {
            remark = mNickname;
        }
        mContentView.setText(content);
        mRemarkView.setHint(remark);
        Editable editable = mContentView.getText();
        // Puts the cursor at the end of the prefilled message; the null check falls back to
        // position 0.
        mContentView.setSelection(editable != null ? editable.length() : 0);
    }

    /**
     * Taps are ignored while a send is pending. If Relation already marks the user as a friend, a
     * toast shows and the screen closes with RESULT_OK but no uid extra.
     */
    @Override
    public void onMenuItemClick() {
        if (mRequesting)
            return;
        if (!Relation.isFriend(mUserId)) {
            sendApply();
        } else {
            showToast(R.string.res_code_1121);
            setResult(RESULT_OK);
            smoothFinish();
        }
    }

    private void sendApply() {
        // The loading dialog and the flag are set before the request and are both undone in
        // onReceiveResult.
        showLoadingDialog(R.string.dispose_now);
        mRequesting = true;
        String content = mContentView.getText().toString().trim();
        String remark = mRemarkView.getText().toString().trim();
        // The message and the per-user remark are stored before sending, so the next visit
        // prefills them even if this request fails.
        Prefs.setApplyContent(content);
        Prefs.setApplyRemark(mUserId, remark);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("fuid", mUserId);
        reqData.putString("content", content);
        reqData.putString("remark", remark);
        // 36: friend apply request
        API.userApi(this, (byte) 36, reqData);
    }

    @Override
    public void onReceiveResult(int id, BaseRespData respData) {
        switch (id) {
            // The flag and dialog are reset first on every outcome. A success code with a true
            // result returns the uid; a success code with a false result shows the generic error;
            // any other code shows the server's description.
            case 36:
                mRequesting = false;
                dismissLoadingDialog();
                if (respData.getCode() == HttpConst.Code.SUCCESS) {
                    if (((ResultRespData) respData).isResult()) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", mUserId);
                        setResult(RESULT_OK, intent);
                        smoothFinish();
                    } else {
                        showToast(R.string.default_error_tip);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
            default:
                break;
        }
    }
}
