/*
 * Collects a first and last name, merges them into a nickname, and writes it into the pending
 * register request along with the auth code and account passed in. It then opens the birthday
 * screen. The code and account come from the launching intent or, after recreation, from the saved
 * state. The request is read back from preferences when one is stored there. The two text fields
 * gate the next button, and nextStep repeats the emptiness checks on the trimmed text.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zennono.hula.R;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 设置名字的Activity
 */
public class NameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Auth code handed over under the "code" key; it is only copied into the request, never
     * checked here.
     */
    private String mAuthCode;
    private Account mAccount;
    private RegisterReqData mRegisterInfo;

    private EditText mFirstInputView;
    private EditText mLastInputView;
    private View mNextButton;

    /**
     * Shared by both fields, so editing either one re-evaluates the button; the check uses raw
     * length, so a field holding only spaces still enables it.
     */
    private SimpleTextChangedListener mTextListener = new SimpleTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            boolean enabled1 = mFirstInputView.getText().length() > 0;
            boolean enabled2 = mLastInputView.getText().length() > 0;
            mNextButton.setEnabled(enabled1 && enabled2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_name_layout);
        getBundle(savedInstanceState);
        initView();
        initRegisterInfo();
    }

    /**
     * Saved state takes precedence over the intent, so a recreated screen keeps the values written
     * in onSaveInstanceState under the same keys.
     */
    public void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mAuthCode = getIntent().getStringExtra("code");
            mAccount = (Account) getIntent().getSerializableExtra("data");
        } else {
            mAuthCode = savedInstanceState.getString("code");
            mAccount = (Account) savedInstanceState.getSerializable("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("code", mAuthCode);
        outState.putSerializable("data", mAccount);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mFirstInputView = (EditText)findView(R.id.entry_first_name_input_et);
        mLastInputView = (EditText)findView(R.id.entry_last_name_input_et);
        mNextButton = findView(R.id.entry_next_step_button);

        mFirstInputView.addTextChangedListener(mTextListener);
        mLastInputView.addTextChangedListener(mTextListener);
        mNextButton.setOnClickListener(this);
    }

    /**
     * Leaves mRegisterInfo null when nothing is stored; nextStep builds a fresh request in that
     * case.
     */
    private void initRegisterInfo() {
        String json = Prefs.getUserRegisterInfo();
        if (!StringUtils.isEmpty(json)) {
            mRegisterInfo = new RegisterReqData(json);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.entry_next_step_button) {
            nextStep();
        }
    }


    /**
     * Trimming catches input the button check lets through: a field of only spaces enables the
     * button but becomes empty here, so the matching tip toast is shown instead of moving on.
     */
    private void nextStep() {
        String firstName = mFirstInputView.getText().toString().trim();
        String lastName = mLastInputView.getText().toString().trim();
        if (StringUtils.isEmpty(firstName)) {
            showToast(R.string.entry_first_name_input_tip);
            return;
        }
        if (StringUtils.isEmpty(lastName)) {
            showToast(R.string.entry_last_name_input_tip);
            return;
        }

        // 组合昵称
        String nickName = HulaTools.mergeNickname(firstName, lastName);
        // 准备数据， 非正常情况下， 保证mRegisterInfo不出现空的情况
        if (mRegisterInfo == null) {
            mRegisterInfo = AppData.buildRegisterRequest();
        }
        // 填充必要参数
        mRegisterInfo.setAuthType(1);
        // The mobile and country code are read from mAccount, so it must be non-null by this
        // point, which depends on the intent or saved state having carried it.
        mRegisterInfo.setMobile(mAccount.getAccount());
        mRegisterInfo.setAuthCode(mAuthCode);
        mRegisterInfo.setCountryCode(mAccount.getLoginCode());
        mRegisterInfo.setNickName(nickName);
        // 存储注册数据
        AppData.saveRegisterInfo(mRegisterInfo, 1);
        // 启动下一个页面
        Navigation.startBirthdayActivity(this, mRegisterInfo);

        // Logged after navigation is started, using the same request object that was just saved.
        UserLog.postRegStep(mRegisterInfo, "name_button");
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event){
        // Returning true for the back key consumes it, so back does nothing on this screen; other
        // keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode,event);
    }
}
