/*
 * Changes the account password. doEditPassword checks the old, new and confirmation fields in
 * order and stops at the first problem with a toast; only if every check passes does it send the
 * old and new passwords through API.userApi. onReceiveResult handles the reply: on success it
 * toasts, sets RESULT_OK and finishes; on an unsuccessful response or a false result it stays open
 * with a toast.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdatePasswordReqData;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class SettingEditPasswordActivity extends BaseActivity
        implements HttpReceiver,View.OnClickListener {

    private EditText mOldPasswordView,mNewPasswordView,mConfirmPasswordView;
    private TextView mNextStepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password_layout);
        initView();
        initActionBar(true,R.string.edit_password);
    }

    private void initView(){
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mOldPasswordView = (EditText) findView(R.id.password_setting_password1_et);
        mNewPasswordView = (EditText) findView(R.id.password_setting_password2_et);
        mConfirmPasswordView = (EditText) findView(R.id.password_setting_password3_et);
        mNextStepView = (TextView) findView(R.id.password_setting_next_tv);

        mNextStepView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.password_setting_next_tv){
            doEditPassword();
        }
    }

    /**
     * Check order: empty old, bad old format, empty new, bad new format, empty confirmation, then
     * mismatch. Only the first failure is reported.
     */
    private void doEditPassword(){
        String oldPassword = mOldPasswordView.getText().toString();
        String newPassword = mNewPasswordView.getText().toString();
        String confirmPassword = mConfirmPasswordView.getText().toString();

        if(StringUtils.isNullOrEmpty(oldPassword)){
            showToast(R.string.old_password_empty_tip);
            return;
        }
        // The old password is held to the same Validator.isPassword rule as the new one, and both
        // use password_error_tip.
        if(!Validator.isPassword(oldPassword)){
            showToast(R.string.password_error_tip);
            return;
        }

        if(StringUtils.isNullOrEmpty(newPassword)){
            showToast(R.string.new_password_empty_tip);
            return;
        }

        if(!Validator.isPassword(newPassword)){
            showToast(R.string.password_error_tip);
            return;
        }

        if(StringUtils.isNullOrEmpty(confirmPassword)){
            showToast(R.string.password_confirm_tip);
            return;
        }

        // Comparison is exact and case-sensitive, so "Abc123" against "abc123" shows
        // password_different_tip.
        if(!confirmPassword.equals(newPassword)){
            showToast(R.string.password_different_tip);
            return;
        }
        // The loading dialog appears only after every check passes and is dismissed when the code
        // 13 reply arrives.
        showLoadingDialog();
        UpdatePasswordReqData reqData = new UpdatePasswordReqData();
        reqData.setOldWord(oldPassword);
        reqData.setNewWord(newPassword);
        API.userApi(this,(byte) 13,reqData);
    }


    @Override
    public void onReceiveResult(int code, BaseRespData resp) {
        if (code == 13) {
            dismissLoadingDialog();
            if (!resp.isSuccess()) {
                showToast(resp.getDesc());
            } else {
                // isSuccess covers the response status, while isResult covers whether the change
                // was applied; the cast assumes successful code 13 replies are ResultRespData.
                ResultRespData respData = (ResultRespData) resp;
                if (respData.isResult()) {
                    showToast(R.string.update_success);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(R.string.operation_failed);
                }
            }
        }
    }
}
