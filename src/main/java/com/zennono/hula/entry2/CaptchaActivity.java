/*
 * Runs the verification-code step for an account passed in under "data": it shows the dialling
 * code and number, keeps a resend countdown, and checks the typed code before handing it to
 * EntryManager for registration or login. The captcha JSON kept in Prefs is the shared state.
 * getCaptcha clears it, onReceiveResult stores the server params in it and restarts the countdown,
 * and getCaptchaVerifyCode and onCreate read it back. "Next" registers when
 * Prefs.getUserRegisterStep is above zero and logs in otherwise. The back key is swallowed, so
 * leaving goes through the change-number link once the countdown has ended, or through
 * EntryManager.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CaptchaReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.simple.SecondTimer;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleTimerListener;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class CaptchaActivity extends BaseActivity
        implements HttpReceiver, View.OnClickListener {
    /**
     * Account being verified, restored from saved state on re-creation. When it is null,
     * getCaptcha, startRegister and startLogin return at once.
     */
    private Account mAccount;
    /**
     * Set while a captcha request is in flight so repeated resend taps send no second request. It
     * is cleared when the action 14 reply arrives.
     */
    private boolean mRequesting;

    /**
     * Null until startCountDown starts a timer with time left, and set back to null by
     * stopCountDown.
     */
    private SecondTimer mTimer;
    private EntryManager mEntryManager;

    private TextView mTimeView;
    private TextView mPhoneTipView;

    private EditText mInputView;
    private View mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_captcha_layout);

        // getBundle must run before initPhoneInfo, which reads mAccount. initView must run before
        // startCountDown, which writes to mTimeView.
        getBundle(savedInstanceState);
        initView();
        initPhoneInfo();
        initEntryManager();
        // Resumes from the captcha JSON saved earlier, so reopening the screen continues the
        // remaining seconds instead of allowing an immediate resend. With nothing saved, expire is
        // 0 and the resend state is shown.
        startCountDown(Prefs.getCaptchaInfo());
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state is preferred over the intent so the account survives re-creation. Both use
        // the key "data".
        if (savedInstanceState != null) {
            mAccount = (Account) savedInstanceState.getSerializable("data");
        }
        else {
            mAccount = (Account) getIntent().getSerializableExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mAccount);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        TextView changePhoneLink = (TextView) findView(R.id.entry_captcha_change_phone_tv);
        changePhoneLink.setOnClickListener(this);

        mPhoneTipView = (TextView) findView(R.id.entry_captcha_tip_tv);

        mInputView = (EditText) findView(R.id.entry_captcha_input_et);
        mNextButton = findView(R.id.entry_next_step_button);
        mTimeView = (TextView) findView(R.id.entry_captcha_time_tv);

        mNextButton.setOnClickListener(this);
        mTimeView.setOnClickListener(this);

        mInputView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled once one character is typed and disabled again when the field is
                // emptied. Format and match checks happen later in startRegister or startLogin.
                mNextButton.setEnabled(mInputView.getText().length() > 0);
            }
        });
    }

    private void initPhoneInfo() {
        if (mAccount != null) {
            StringBuilder phoneInfo = new StringBuilder();
            // Null parts become empty strings so "null" is never shown. Code "+1" and number "234"
            // display as "+1234" with no separator.
            phoneInfo.append(mAccount.getLoginCode() == null ? "" : mAccount.getLoginCode());
            phoneInfo.append(mAccount.getAccount() == null ? "" : mAccount.getAccount());

            mPhoneTipView.setText(phoneInfo);
        }
    }

    private void initEntryManager() {
        mEntryManager = new EntryManager(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.entry_captcha_change_phone_tv: // 更换手机号
                // While the countdown runs, changing the number is refused and the current
                // countdown text is toasted as the reason.
                if (isTimerRunning()) {
                    showToast(mTimeView.getText().toString());
                }
                else {
                    stopCountDown();
                    smoothFinish();
                }
                break;
            case R.id.entry_captcha_time_tv: // 重新发送
                // The time view doubles as the resend button, and taps on it are ignored while the
                // countdown runs.
                if (!isTimerRunning()) {
                    getCaptcha();
                }
                break;
            case R.id.entry_next_step_button: { // 下一步
                // A positive register step sends the code to startRegister. Zero or less sends it
                // to startLogin.
                if (Prefs.getUserRegisterStep() > 0) {
                    startRegister();
                }
                else {
                    startLogin();
                }
                break;
            }
            default:
                break;
        }
    }

    private boolean checkNetwork() {
        if (NetworkUtils.isConnected(this)) {
            return true;
        }
        else {
            // Shows an offline dialog and returns false, so getCaptcha stops before showing its
            // loading dialog.
            showTipDialog("", getString(R.string.network_off_tip), getString(R.string.confirm), null);
            return false;
        }
    }

    private void getCaptcha() {
        if (!checkNetwork()) return;
        if (mAccount == null) return;
        if (mRequesting) return;

        mRequesting = true;
        showLoadingDialog(R.string.getting);
        // Cleared before sending so a stale verifyCode or expire cannot be matched or resumed if
        // this request fails. Until a reply is saved, getCaptchaVerifyCode returns "" and the
        // local match check is skipped.
        Prefs.saveCaptchaInfo("");
        // 发送验证码请求
        CaptchaReqData data = new CaptchaReqData();
        data.setCode(mAccount.getLoginCode());
        data.setMobile(mAccount.getAccount());
        data.setType(1);
        // Action 14 is the value onReceiveResult matches to handle this reply.
        API.authApi(this, (byte) 14, data);
        UserLog.postCaptcha(data.getCode(), data.getMobile(), data.getType(), "captcha_button2");
    }

    @Override
    public void onReceiveResult(int action, BaseRespData data) {
        // Only the captcha reply is handled here; any other action is ignored.
        if (action == 14) {
            mRequesting = false;
            dismissLoadingDialog();

            if (!data.isSuccess()) {
                // On failure the saved JSON stays empty from getCaptcha and the countdown is not
                // restarted, so resend remains available.
                showToast(data.getDesc());
            }
            else {
                // The params JSON is persisted for getCaptchaVerifyCode and later onCreate calls,
                // and it also starts the new countdown.
                Prefs.saveCaptchaInfo(data.getParams());
                startCountDown(data.getParams());
                // 缓存上一次验证码获取成功的电话号
                if (mAccount != null) {
                    // Stored as dialling code and number joined with no separator.
                    Prefs.saveLastPhone(mAccount.getLoginCode() + mAccount.getAccount());
                    UserLog.postCaptchaOK(mAccount.getLoginCode(), mAccount.getAccount());
                }
            }
        }
    }

    /**
     * 注册
     */
    private void startRegister() {
        if (mAccount == null) return;
        // 验证用户输入的验证码
        String inputCode = mInputView.getText().toString();
        // Validation runs in two steps: an empty input gets the empty tip, then
        // Validator.isCaptcha checks the format.
        if (StringUtils.isNullOrEmpty(inputCode)) {
            showToast(R.string.captcha_empty_tip);
            return;
        }
        if (!Validator.isCaptcha(inputCode)) {
            showToast(R.string.captcha_error_tip);
            return;
        }
        // 验证用户输入的验证码是否与后台返回的验证码是否一致
        String captchaCode = getCaptchaVerifyCode();
        // The local comparison runs only when the saved params carry a verifyCode. With saved
        // "1234" and input "1243", the mismatch dialog is shown and nothing is sent. With no saved
        // code, the input goes to the server unchecked here.
        if (!StringUtils.isEmpty(captchaCode) && !StringUtils.equals(inputCode, captchaCode)) {
            showTipDialog(getString(R.string.res_code_1017), getString(R.string.captcha_unmatched_tip),
                    getString(R.string.confirm_know), null);
            return;
        }
        // 进行注册
        String responseData = Prefs.getUserRegisterInfo();
        if (!StringUtils.isEmpty(responseData) && mAccount != null) {
            RegisterReqData data = new RegisterReqData(responseData);
            data.setAuthCode(inputCode);
            data.setMobile(mAccount.getAccount());
            if (mEntryManager != null) {
                mEntryManager.registerBy(6, data);
            }
            UserLog.postRegister(mAccount, data.getAuthType());
        }
    }

    /**
     * 登录
     */
    private void startLogin() {
        if (mAccount == null) return;
        // 验证用户输入的验证码
        String inputCode = mInputView.getText().toString();
        if (StringUtils.isNullOrEmpty(inputCode)) {
            showToast(R.string.captcha_empty_tip);
            return;
        }
        if (!Validator.isCaptcha(inputCode)) {
            showToast(R.string.captcha_error_tip);
            return;
        }
        // Same empty, format and match checks as startRegister, applied before login.
        String responseCode = getCaptchaVerifyCode();
        if (!StringUtils.isEmpty(responseCode) && !StringUtils.equals(inputCode, responseCode)) {
            showTipDialog(getString(R.string.res_code_1017), getString(R.string.captcha_unmatched_tip),
                    getString(R.string.confirm_know), null);
            return;
        }
        // 开始登录
        if (mEntryManager != null) {
            // The typed code goes with the account to EntryManager, which sends the login and
            // handles its result.
            mEntryManager.loginWith(4, mAccount, inputCode);
        }
        UserLog.postLogin(mAccount, "start_login");
    }

    /**
     * 倒计时是否正在运行
     */
    private boolean isTimerRunning() {
        // False when no timer exists, and also when a timer is kept but reports it is no longer
        // running.
        return (mTimer != null && mTimer.isRunning());
    }

    /**
     * 返回验证码中的verifyCode字段
     */
    private String getCaptchaVerifyCode() {
        // Reads the saved JSON rather than the last reply, so the check also works after
        // re-creation. Returns "" when nothing is saved, parsing gives null, or the field is
        // missing.
        String captchaJson = Prefs.getCaptchaInfo();
        if (!StringUtils.isEmpty(captchaJson)) {
            JSONObject json = JsonUtils.toJsonObj(captchaJson);
            if (json != null) {
                return json.optString("verifyCode");
            }
        }
        return "";
    }

    /**
     * 返回验证码过期时间
     */
    private long getCaptchaExpireTime(String captchaJson) {
        // Returns 0 when the JSON is empty, fails to parse or lacks "expire". startCountDown
        // treats 0 as already expired.
        if (!StringUtils.isEmpty(captchaJson)) {
            JSONObject json = JsonUtils.toJsonObj(captchaJson);
            if (json != null) {
                return json.optLong("expire");
            }
        }
        return 0;
    }

    /**
     * 开启验证码倒计时
     */
    private void startCountDown(String responseData) {
        long expire = getCaptchaExpireTime(responseData);
        // Remaining seconds are expire minus the current epoch seconds. Expire 1000060 at now
        // 1000000 gives a 60-second countdown, and 0 or less shows the resend state.
        int second = (int) (expire - System.currentTimeMillis() / 1000);
        if (second <= 0) {
            setResendState();
        }
        else {
            // The countdown uses the white_60 colour; setResendState switches to the
            // entry_light_text colour state list.
            mTimeView.setTextColor(ContextCompat.getColor(this, R.color.white_60));
            // Ticks once per second starting from the computed seconds. Each tick reformats the
            // countdown string with the remaining time, and finishing switches the view to the
            // resend state.
            mTimer = SecondTimer.run(second, 1, new SimpleTimerListener() {
                @Override
                public void onTimerStart() {
                    String text = getString(R.string.entry_captcha_count_down);
                    mTimeView.setText(StringUtils.format(text, second));
                }

                @Override
                public void onTimerTick(long remainTime) {
                    String text = getString(R.string.entry_captcha_count_down);
                    mTimeView.setText(StringUtils.format(text, remainTime));
                }

                @Override
                public void onTimerFinish() {
                    setResendState();
                }
            });
        }
    }

    private void setResendState() {
        mTimeView.setText(R.string.entry_captcha_resend);
        mTimeView.setTextColor(CompatUtils.getColorStateList(this, R.color.entry_light_text));
    }

    /**
     * 停止验证码倒计时
     */
    private void stopCountDown() {
        // Does nothing when no timer exists, so both the change-number path and onDestroy can call
        // it.
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The timer is stopped first so no further tick updates mTimeView after destroy, then
        // EntryManager is released.
        stopCountDown();
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }
}
