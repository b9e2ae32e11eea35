/*
 * Account and safety settings screen: shows the signed-in user's nickname and id line, and routes
 * taps on five rows to other screens through Navigation. onCreate inflates the layout, wires the
 * click listeners, sets the action bar and then fills in the text, so the TextView field is set
 * before initUserInfo writes to it.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;

public class SettingAccountAndSafetyActivity extends BaseActivity implements View.OnClickListener {

  private TextView setting_account_safety_user_info_tv;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_setting_account_and_safety_layout);

    initView();
    initActionBar(true, R.string.account_and_safety);
    initUserInfo();
  }

  private void initView() {
    // Must run before initUserInfo, which writes to this field.
    setting_account_safety_user_info_tv = (TextView) findViewById(R.id.setting_account_safety_user_info_tv);

    findViewById(R.id.setting_account_safety_bind_mobile_rl).setOnClickListener(this);
    findViewById(R.id.setting_account_safety_bind_wechat_rl).setOnClickListener(this);
    findViewById(R.id.setting_account_safety_bind_weibo_rl).setOnClickListener(this);
    findViewById(R.id.setting_account_safety_bind_qq_rl).setOnClickListener(this);
    findViewById(R.id.setting_account_safety_edit_password_rl).setOnClickListener(this);
  }

  private void initUserInfo() {
    // The signed-in user's nickname and account id.
    setting_account_safety_user_info_tv.setText(AppData.getNickname() + " "
        + StringUtils.format(R.string.union_id_template, AppData.getUnionId()));
  }

  @Override public void onClick(View v) {
    // Each of the four binding rows starts the same bind-account screen with request code 112;
    // only the password row opens a different screen.
    if (v.getId() == R.id.setting_account_safety_bind_mobile_rl) {
      Navigation.startSettingBindAccountActivity(this, 112);
    } else if (v.getId() == R.id.setting_account_safety_bind_wechat_rl) {
      Navigation.startSettingBindAccountActivity(this, 112);
    } else if (v.getId() == R.id.setting_account_safety_bind_weibo_rl) {
      Navigation.startSettingBindAccountActivity(this, 112);
    } else if (v.getId() == R.id.setting_account_safety_bind_qq_rl) {
      Navigation.startSettingBindAccountActivity(this, 112);
    } else if (v.getId() == R.id.setting_account_safety_edit_password_rl) {
      Navigation.startSettingEditPasswordActivity(this);
    }
  }
}
