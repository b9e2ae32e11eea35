/*
 * Start screen for login and registration. It shows phone, Facebook and Huawei buttons according
 * to the configured login way and channel, and routes each tap either to the phone screen or to a
 * Platform login. Platform login results come back through mLoginCallback and go to
 * EntryManager.loginWith. As EntryManager's listener, the screen receives onOtherRegister, which
 * starts a platform registration. Its callback opens the birthday screen with the returned
 * register data. onActivityResult forwards to Platform so sign-in flows started from here receive
 * their results.
 */
package com.zennono.hula.entry2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryListener;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.App;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.constant.Channel;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.platform.Platform;
import com.zennono.hula.platform.PlatformCallback;

/**
 * 用户登录注册界面
 */
public class EntryActivity extends BaseActivity
        implements View.OnClickListener, EntryListener {
    private EntryManager mEntryManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_start_layout);

        initView();

        App.finish(this);
        App.setOnline(false);
        App.stopService();

        initEntryManager();
    }

    private void initView() {
        View huaweiLogin = findView(R.id.entry_with_huawei_button);
        View phoneLogin = findView(R.id.entry_with_phone_button);
        View facebookLogin = findView(R.id.entry_with_facebook_button);

        huaweiLogin.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
        facebookLogin.setOnClickListener(this);

        // 根据登录方式显示登录按钮
        int loginWay = Config.getLoginWay();
        // Login way 1 shows only the phone button. Any other value shows phone and Facebook, plus
        // Huawei when Channel.is("huawei").
        if (loginWay != 1) {
            phoneLogin.setVisibility(View.VISIBLE);
            facebookLogin.setVisibility(View.VISIBLE);
            huaweiLogin.setVisibility(Channel.is("huawei") ? View.VISIBLE : View.GONE);
        }
        else {
            huaweiLogin.setVisibility(View.GONE);
            phoneLogin.setVisibility(View.VISIBLE);
            facebookLogin.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化Entry管理对象
     */
    private void initEntryManager() {
        mEntryManager = new EntryManager(this);
        // Registered as listener so EntryManager can call back into onOtherRegister.
        mEntryManager.setListener(this);

        // 用户打开登录注册界面
        UserLog.post("entry_view");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.entry_with_facebook_button: // 用FB登录
                // Facebook and Huawei share mLoginCallback and differ only in the platform id
                // passed.
                Platform.getInstance().startLogin(this, 8, mLoginCallback);
                UserLog.post("facebook_button");
                break;
            case R.id.entry_with_phone_button: // 用短信验证码登录
                // The most recently stored account is passed to the phone screen.
                Account account = AccountDBManager.getInstance().getLastInfo();
                Navigation.startPhoneActivity(this, account);
                UserLog.post("phone_button");
                break;
            case R.id.entry_with_huawei_button: // 用华为登录
                Platform.getInstance().startLogin(this, 10, mLoginCallback);
                UserLog.post("huawei_button");
                break;
        }
    }

    /**
     * Code 1 is success: "type" and "userId" from the bundle go to EntryManager.loginWith. Code -1
     * toasts and logs the "error" string, and any other code just closes the loading dialog.
     */
    private PlatformCallback mLoginCallback = (errCode, data) -> {
        switch (errCode) {
            case 1:
                if (data != null) {
                    int authType = data.getInt("type");
                    String userId = data.getString("userId");
                    if (mEntryManager != null) {
                        mEntryManager.loginWith(3, userId, authType);
                    }
                }
                break;
            case -1:
                if (data != null) {
                    dismissLoadingDialog();
                    showToast(R.string.res_code_1005);
                    UserLog.postError("login_error", data.getString("error"));
                }
                break;
            default:
                dismissLoadingDialog();
                break;
        }
    };

    /**
     * On success the serialized RegisterReqData under "data" is passed to the birthday screen. On
     * -1 the "error" string is logged after a toast.
     */
    private PlatformCallback mRegisterCallback = (errCode, data) -> {
        switch (errCode) {
            case 1:
                RegisterReqData regData = (RegisterReqData)data.getSerializable("data");
                Navigation.startBirthdayActivity(this, regData);
                break;
            case -1:
                String error = data.getString("error");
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
    public void onOtherRegister(int platformId) {
        // Starts platform registration for the given id; its result arrives in mRegisterCallback.
        Platform.getInstance().startRegister(this, platformId, mRegisterCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so Platform sign-in flows started with this activity receive their results.
        Platform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Platform is notified first, then EntryManager is released.
        Platform.getInstance().onActivityDestroy();
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }
}
