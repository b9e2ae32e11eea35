package com.zennono.hula.home;

import android.os.Bundle;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

/**
 * Bound accounts: the account this user signs in with, a phone number (login types 1 and 5) or
 * another platform's account.
 */
public class SettingBindAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bind_account_layout);
        initActionBar(true, R.string.bind_account);
        Account account = AppData.getAccountModel();
        TextView accountView = findView(R.id.setting_bind_account_tv);
        if (account == null) {
            accountView.setText(R.string.bind_account_none);
        } else if (account.getLoginType() == 1 || account.getLoginType() == 5) {
            accountView.setText(StringUtils.format(R.string.bind_account_phone, account.getLoginCode(), account.getAccount()));
        } else {
            accountView.setText(R.string.bind_account_platform);
        }
    }
}
