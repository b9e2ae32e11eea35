/*
 * Drives the phone-number step of sign-up and login. It prefills the area code and number,
 * validates them, and requests a verification code or reuses a recent unexpired one before moving
 * to the captcha screen. The request goes out as id 14 and its result returns through
 * onReceiveResult, with mRequesting blocking repeat taps in between. While a registration is
 * stored in preferences, the number is locked to the saved one and the request type changes.
 * Facebook login and third-party registration run through Platform, whose results arrive in the
 * two callback fields and through onActivityResult.
 */
package com.zennono.hula.entry2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryListener;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CaptchaReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.xtext.CEditText;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.platform.Platform;
import com.zennono.hula.platform.PlatformCallback;

import org.json.JSONObject;

/**
 * 手机号输入页面</br>
 */
public class PhoneActivity extends BaseActivity implements HttpReceiver, View.OnClickListener,
        EntryListener, LinkSpan.LinkSpanClickListener {

    private TextView mCodeView;
    private CEditText mPhoneView;
    private View mNextButton;
    private TextView mProtocolView;
    private View mFacebookView;

    private String mPhoneNum;
    private String mPhoneCode;

    /**
     * Account from the previous screen; getAccount reuses this instance and overwrites its number,
     * code and type before opening the captcha screen.
     */
    private Account mAccount;
    // 注册数据
    private RegisterReqData mRegisterInfo;

    private boolean mRequesting;  //是否正在获取验证码，防止重复点击

    private EntryManager mEntryManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_phone_layout);

        // Order matters: initRegisterInfo replaces the default area code set by initPhoneCode, and
        // initAccountInfo runs last, so a passed-in phone account of type 1 or 5 overrides the
        // stored registration values in both fields.
        getBundle(savedInstanceState);
        //初始化视图
        initView();
        //初始化区号
        initPhoneCode();
        //初始化协议
        initProtocolText();
        //初始化注册信息
        initRegisterInfo();
        //初始化登录信息
        initAccountInfo();
        // 第三方登录管理器
        initEntryManager();
    }

    private void initView() {
        mCodeView = (TextView) findView(R.id.entry_phone_code_tv);
        mPhoneView = (CEditText) findView(R.id.entry_phone_input_et);
        mNextButton = findView(R.id.entry_next_step_button);
        mProtocolView = (TextView)findView(R.id.entry_phone_protocol_tv);
        mFacebookView = findView(R.id.entry_phone_facebook_button);

        mProtocolView.setMovementMethod(SpanLinkMovementMethod.getInstance());

        // 添加点击监听
        mCodeView.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mFacebookView.setOnClickListener(this);

        // 添加电话号码的监听
        mPhoneView.addTextChangedListener(new SimpleTextChangedListener(){
            @Override
            public void afterTextChanged(Editable editable) {
                // Only the phone field carries this listener, so the button state is recomputed on
                // phone edits, not when the area code alone changes.
                boolean enabled1 = mCodeView.getText().length() > 0;
                boolean enabled2 = mPhoneView.getText().length() > 0;
                mNextButton.setEnabled(enabled1 && enabled2);
            }
        });
    }

    /**
     * 获取上一个启动该界面的Activity由于传递的数据
     * @param savedInstanceState：当前实例的数据
     *
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAccount = (Account) savedInstanceState.getSerializable("data");
        } else {
            mAccount = (Account)getIntent().getSerializableExtra("data");
        }
    }

    /**
     * 保存当前实例的数据
     * @param outState：当前实例保存的数据集合
     *
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mAccount);
        super.onSaveInstanceState(outState);
    }

    /**
     * 根据国家码初始化电话区号
     */
    private void initPhoneCode() {
        // The device country code is mapped through AreaManager to the text shown in the area code
        // view.
        String key = AreaManager.getAp(ApolloUtils.getCountryCode(this));
        mCodeView.setText(key);
    }

    /**
     * 初始化用户条款与隐私协议的点击事件
     */
    private void initProtocolText() {
        //获取注册条款与隐私政策及点击响应事件
        String source = getString(R.string.entry_terms_privacy_temp);
        SpannableStringBuilder sp1 = new SpannableStringBuilder(source);
        int index1 = source.indexOf("{0}");
        if (index1 >= 0) {
            sp1.replace(index1, index1 + 3, getSpannable(R.string.entry_terms_text));
            source = sp1.toString();
        }
        // After the first replacement the text is re-read into source so this index reflects the
        // shifted offsets: with "{0} and {1}" and a five-letter terms text, {1} moves from index 8
        // to 10.
        int index2 = source.indexOf("{1}");
        if (index2 >= 0) {
            sp1.replace(index2, index2 + 3, getSpannable(R.string.entry_privacy_text));
        }
        //设置响应事件
        mProtocolView.setText(sp1);
    }

    private CharSequence getSpannable(int resId) {
        String source = getString(resId);
        SpannableString sb = new SpannableString(source);
        // The span covers the whole inserted text and uses this activity as its click listener, so
        // both the terms link and the privacy link end in onLinkSpanClick.
        sb.setSpan(new LinkSpan(-1, this), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * 初始化前一页传进来的登录信息
     */
    private void initAccountInfo() {
        if (mAccount != null) {
            int type = mAccount.getLoginType();
            // Only login types 1 and 5 prefill the fields; 5 is also the type getAccount sets
            // before opening the captcha screen.
            if (type == 1 || type == 5) {
                mCodeView.setText(mAccount.getLoginCode());
                mPhoneView.setText(mAccount.getAccount());
                mPhoneView.setSelection(mPhoneView.getText().length());
            }
        }
    }

    private void initEntryManager() {
        mEntryManager = new EntryManager(this);
        mEntryManager.setListener(this);
    }


    /**
     * 初始化注册相关信息
     */
    private void initRegisterInfo() {
        // 注册流程进行中时锁定号码输入
        if (Prefs.getUserRegisterStep() > 0) {
            mProtocolView.setVisibility(View.GONE);
            mFacebookView.setVisibility(View.GONE);

            // Turning off focus in both modes stops editing, so the saved number cannot be changed
            // here.
            mPhoneView.setFocusable(false);
            mPhoneView.setFocusableInTouchMode(false);

            String json = Prefs.getUserRegisterInfo();
            if (!StringUtils.isEmpty(json)) {
                mRegisterInfo = new RegisterReqData(json);
                mCodeView.setText(mRegisterInfo.getCountryCode());
                mPhoneView.setText(mRegisterInfo.getMobile());
                mPhoneView.setSelection(mPhoneView.getText().length());
                mPhoneView.hideDrawable();
                // The area code view is also the click target for the area picker, so disabling it
                // blocks choosing another code; this only happens when stored registration data
                // was found.
                mCodeView.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_next_step_button://确认电话号码点击事件
                getCaptcha();
                break;
            case R.id.entry_phone_code_tv://选择区号点击事件
                // Request code 195 is matched in onActivityResult to read the picked code.
                Navigation.startAreaCodeActivity(this, 195);
                break;
            case R.id.entry_phone_facebook_button://FaceBook登录
                Platform.getInstance().startLogin(this, 8, mLoginCallback);
                UserLog.post("facebook_button2");
                break;
        }
    }

    @Override
    public void onOtherRegister(int accountId) {
        // Results of this platform registration arrive in mRegisterCallback.
        Platform.getInstance().startRegister(this, accountId, mRegisterCallback);
    }

    /**
     * 网络是否可用的基本判断
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isConnected(this)) {
            showTipDialog("", getString(R.string.network_off_tip), getString(R.string.confirm), null);
            return false;
        }
        return true;
    }

    /**
     * 获取手机号码身份验证码异步接口数据，成功则直接带电话号码跳转至身份验证页面
     *
     */
    private void getCaptcha() {
        // Network and in-flight checks come first, so no input validation or toast happens while
        // offline or while a request is pending.
        if (!checkNetwork()) return;
        if (mRequesting) return;

        mPhoneNum = mPhoneView.getText().toString();
        mPhoneCode = mCodeView.getText().toString();
        //判断电话号码国家代码是否存在
        if (StringUtils.isEmpty(mPhoneCode)) {
            showToast(R.string.country_code_empty_tip);
            return;
        }
        //判断电话号码是否存在
        if (StringUtils.isNullOrEmpty(mPhoneNum)) {
            showToast(R.string.phone_number_empty_tip);
            return;
        }
        //电话号码格式检测是否正确
        if (!Validator.isMobile(mPhoneNum)) {
            showToast(R.string.phone_number_error_tip);
            return;
        }
        //之前的验证码是否仍可用
        if (isCaptchaUsable()) {
            // A stored code still valid for the same area code and number skips the network and
            // only asks for confirmation before opening the captcha screen.
            String message = getString(R.string.new_captcha_tip);
            showTipDialog(getString(R.string.hint), message, getString(R.string.confirm), () -> {
                Navigation.startCaptchaActivity(PhoneActivity.this, getAccount());
            });
            return;
        }

        //正式从网络中请求数据
        mRequesting = true;
        // The flag set just above and this loading dialog are both cleared only in onReceiveResult
        // case 14.
        showLoadingDialog(R.string.getting);
        //封装请求需要的请求参数
        CaptchaReqData reqData = new CaptchaReqData();
        reqData.setCode(mPhoneCode);
        reqData.setMobile(mPhoneNum);
        // Type 3 is sent when stored registration data was loaded and type 1 otherwise; the same
        // type is logged below.
        if (mRegisterInfo != null) {
            reqData.setType(3);
        } else {
            reqData.setType(1);
        }
        UserLog.postCaptcha(reqData.getCode(), reqData.getMobile(), reqData.getType(), "captcha_button");
        // Request id 14 is the id onReceiveResult switches on.
        API.authApi(PhoneActivity.this, (byte) 14, reqData);
    }

    /**
     * 判断验证码是否可用，即是否过期
     * @return boolean : true 可以继续使用验证码，否则不可用
     */
    private boolean isCaptchaUsable() {
        boolean usable = false;
        // The key is the area code and number concatenated, matching what onReceiveResult saves;
        // code "1" and number "5550100" compare as "15550100".
        if (StringUtils.equals(mPhoneCode + mPhoneNum, Prefs.getLastPhone())) {
            String json = Prefs.getCaptchaInfo();
            if (!StringUtils.isEmpty(json)) {
                JSONObject obj = JsonUtils.toJsonObj(json);
                if (obj != null) {
                    // expire is compared in seconds against the current time in seconds; a missing
                    // field reads as 0 and so counts as expired. With expire 1000 and a current
                    // time of 999 the code is still usable, and at 1000 it is not.
                    long time = obj.optLong("expire");
                    long current = System.currentTimeMillis() / 1000;
                    if (current < time) {
                        usable = true;
                    }
                }
            }
        }
        return usable;
    }

    /**
     * 封装验证码需要验证的手机号码
     * @return Account
     */
    private Account getAccount() {
        // Mutates and returns the same instance, so the account always reflects the last number
        // submitted, with login type 5.
        if (mAccount == null) {
            mAccount = new Account();
        }
        mAccount.setAccount(mPhoneNum);
        mAccount.setLoginCode(mPhoneCode);
        mAccount.setLoginType(5);
        return mAccount;
    }

    /**
     * 接口回调，处理获取验证码的结果并提示
     */
    @Override
    public void onReceiveResult(int id, BaseRespData data) {
        switch (id) {
            case 14://获取验证码的回调
                // Cleared before checking success, so a failed request can be retried with another
                // tap.
                mRequesting = false;
                dismissLoadingDialog();
                if (!data.isSuccess()) {
                    showToast(data.getDesc());
                } else {
                    // 存储此次获取的手机号码
                    Prefs.saveLastPhone(mPhoneCode + mPhoneNum);
                    // 保存验证码的信息
                    String json = data.getParams();
                    // Together with the phone key saved just above, this lets isCaptchaUsable
                    // reuse the code on a later tap while it has not expired.
                    Prefs.saveCaptchaInfo(json);
                    // 获取成功，跳转至验证码确认页面
                    Navigation.startCaptchaActivity(PhoneActivity.this, getAccount());

                    UserLog.postCaptchaOK(mPhoneCode, mPhoneNum);
                }
                break;
        }
    }

    //在单击跳转区号页面返回时，获取电话国家码，并检测
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to Platform, so third-party flows started from this
        // screen receive theirs.
        Platform.getInstance().onActivityResult(requestCode, resultCode, data);

        if (requestCode == 195 && data != null) {
            String code = data.getStringExtra("result");
            if (!StringUtils.isEmpty(code) && mCodeView != null) {
                // The chosen code is formatted through the increase_content string before display.
                mCodeView.setText(StringUtils.format(R.string.increase_content, code));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Platform cleanup runs before the entry manager is released.
        Platform.getInstance().onActivityDestroy();
        // Set to null so that mLoginCallback skips loginWith after the activity is destroyed.
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }

    /**
     * 第三方接口登录回调
     */
    private PlatformCallback mLoginCallback = (e, bundle) -> {
        switch (e) {
            case 1:
                // The "type" and "userId" values from the platform are passed to loginWith, with 3
                // as its first argument.
                int account = bundle.getInt("type");
                String code = bundle.getString("userId");
                if (mEntryManager != null) {
                    mEntryManager.loginWith(3, code, account);
                }
                break;
            case -1:
                String error = bundle.getString("error");
                dismissLoadingDialog();
                // Failures show a fixed message and only log the platform's error text rather than
                // displaying it.
                showToast(R.string.res_code_1005);
                UserLog.postError("login_error", error);
                break;
            default:
                dismissLoadingDialog();
                break;
        }
    };

    /**
     * 点击协议跳转浏览器页面
     */
    @Override
    public void onLinkSpanClick(LinkSpan span, View widget) {
        // The span argument is ignored, so both links open the same license URL.
        Navigation.startBrowserActivity(this, getString(R.string.protocol_privacy), Server.getLicenseUrl());
    }

    private PlatformCallback mRegisterCallback = (e, bundle) -> {
        switch (e) {
            case 1:
                // 启动生日页面
                RegisterReqData data = (RegisterReqData) bundle.getSerializable("data");
                // The platform hands back a filled register request, which goes straight to the
                // birthday screen without passing through the name step.
                Navigation.startBirthdayActivity(this, data);
                break;
            case -1:
                String error = bundle.getString("error");
                dismissLoadingDialog();
                showToast(R.string.res_code_1005);
                UserLog.postError("login_error", error);
                break;
            default:
                dismissLoadingDialog();
                break;
        }
    };

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event){
        // Consumes the back key, so this screen cannot be left with back; other keys fall through
        // to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode,event);
    }
}
