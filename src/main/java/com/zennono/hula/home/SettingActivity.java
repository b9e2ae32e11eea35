/*
 * Main settings menu. On creation it requests the user's settings behind a loading dialog, and the
 * reply is saved through UserSetting and announced with UserEvent 2003. Most rows open sub-screens
 * with their own request codes. Clear cache and exit instead open confirmation dialogs: the first
 * wipes the current user's cached tables and cache directories and posts CommonEvent 801, and the
 * second sends a logout request whose success calls loginOut. Both dialogs are built lazily and
 * dismissed in onDestroy.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetUserSettingRespData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.ContactDBManager;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.SessionDBManager;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener, HttpReceiver {
	/**
	 * Both dialogs are built on first use and then reused; the dismiss methods null them, so a
	 * later show would rebuild them.
	 */
	private MessageDialog mClearDialog;
	private MessageDialog mLogoutDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_layout);
		initActionBar(true, R.string.setting);
		initView();
		// Fetches the settings as soon as the screen opens, behind a loading dialog that
		// onReceiveResult closes.
		getSetting();
	}

	private void initView() {
		ViewTools.initStatusBar(this);
		ScreenUtils.setStatusBarTransparent(this);
		findViewById(R.id.setting_new_message_rl).setOnClickListener(this);
		findViewById(R.id.setting_dnd_mode_rl).setOnClickListener(this);
		findViewById(R.id.setting_chat_setting_rl).setOnClickListener(this);
		findViewById(R.id.setting_privacy_setting_rl).setOnClickListener(this);
		findViewById(R.id.setting_account_safety_rl).setOnClickListener(this);
		findViewById(R.id.setting_black_list_rl).setOnClickListener(this);
		findViewById(R.id.setting_clear_cache_rl).setOnClickListener(this);
		findViewById(R.id.setting_about_us_rl).setOnClickListener(this);
		findViewById(R.id.setting_exit_app_rl).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each row opens its sub-screen with a distinct request code, and about-us passes 0; clear
		// cache and exit ask for confirmation first.
		if (id == R.id.setting_new_message_rl) {
			Navigation.startSettingMessageActivity(this, 106);
		} else if (id == R.id.setting_dnd_mode_rl) {
			Navigation.startSettingDndActivity(this, 107);
		} else if (id == R.id.setting_chat_setting_rl) {
			Navigation.startSettingChatActivity(this, 108);
		} else if (id == R.id.setting_privacy_setting_rl) {
			Navigation.startSettingPrivacyActivity(this, 153);
		} else if (id == R.id.setting_account_safety_rl) {
			Navigation.startSettingAccountAndSafetyActivity(this, 111);
		} else if (id == R.id.setting_black_list_rl) {
			Navigation.startBlackListActivity(this, 113);
		} else if (id == R.id.setting_clear_cache_rl) {
			showClearDialog();
		} else if (id == R.id.setting_about_us_rl) {
			Navigation.startAboutAppActivity(this, 0);
		} else if (id == R.id.setting_exit_app_rl) {
			showLogoutDialog();
		}
	}

	private void getSetting() {
		showLoadingDialog(R.string.get_setting_now);
		API.userApi(this, (byte) 22, GeneralReqData.newInstance());
	}

	private void showClearDialog() {
		if (mClearDialog == null) {
			mClearDialog = new MessageDialog(this);
			mClearDialog.setTitleText(R.string.clean);
			mClearDialog.setContent(R.string.clear_cache_confirm_tip);
			mClearDialog.setConfirmBtn(R.string.confirm);
			mClearDialog.setCancelBtn(R.string.cancel);
			mClearDialog.setOnDialogConfirmListener(new MessageDialog.OnDialogConfirmListener() {
				@Override
				public void onConfirm() {
					// Clears the cached tables of ten database managers, each scoped to the
					// current uid, before deleting the app's internal and external cache
					// directories and the IM directory.
					ApplyDBManager.getInstance().clearCache(AppData.getUid());
					ContactDBManager.getInstance().clearCache(AppData.getUid());
					FriendDBManager.getInstance().clearCache(AppData.getUid());
					IMChatDBManager.getInstance().clearCache(AppData.getUid());
					IMGroupDBManager.getInstance().clearCache(AppData.getUid());
					IMMemberDBManager.getInstance().clearCache(AppData.getUid());
					IMMessageDBManager.getInstance().clearCache(AppData.getUid());
					ChatSettingDBManager.getInstance().clearCache(AppData.getUid());
					DMessageDBManager.getInstance().clearCache(AppData.getUid());
					SessionDBManager.getInstance().clearCache(AppData.getUid());
					FileUtils.tryDeleteDirectory(getCacheDir());
					FileUtils.tryDeleteDirectory(getExternalCacheDir());
					FileUtils.tryDeleteDirectory(PathManager.getIMDir(""));
					// Posted after the deletes, so subscribers to event 801 see the emptied
					// stores; the toast comes last.
					CommonEvent event = new CommonEvent();
					event.setId(801);
					EventBus.getDefault().post(event);
					showToast(R.string.clear_finish);
				}
			});
		}
		mClearDialog.show();
	}

	private void dismissClearDialog() {
		if (mClearDialog != null) {
			mClearDialog.dismiss();
			mClearDialog = null;
		}
	}

	private void dismissLogoutDialog() {
		if (mLogoutDialog != null) {
			mLogoutDialog.dismiss();
			mLogoutDialog = null;
		}
	}

	private void showLogoutDialog() {
		if (mLogoutDialog == null) {
			mLogoutDialog = new MessageDialog(this);
			mLogoutDialog.setTitleText(R.string.exit_app);
			mLogoutDialog.setContent(R.string.logout_app_tip);
			mLogoutDialog.setConfirmBtn(R.string.exit);
			mLogoutDialog.setCancelBtn(R.string.cancel);
			mLogoutDialog.setOnDialogConfirmListener(new MessageDialog.OnDialogConfirmListener() {
				@Override
				public void onConfirm() {
					// The logout request is only sent after confirmation; its reply is handled
					// under code 12 in onReceiveResult.
					showLoadingDialog(false, R.string.exit_now);
					API.userApi(SettingActivity.this, (byte) 12, GeneralReqData.newInstance());
				}
			});
		}
		mLogoutDialog.show();
	}

	@Override
	public void onReceiveResult(int requestCode, BaseRespData result) {
		switch (requestCode) {
		case 12:
			// The loading dialog is closed in both outcomes; on failure the server description is
			// shown, and loginOut runs only on success.
			dismissLoadingDialog();
			if (!result.isSuccess()) {
				showToast(result.getDesc());
			} else {
				loginOut();
			}
			break;
		case 22:
			dismissLoadingDialog();
			if (result.isSuccess()) {
				// The cast happens only on success, when the reply for code 22 is the settings
				// response; it is stored through UserSetting and then announced to subscribers
				// with UserEvent 2003.
				GetUserSettingRespData userSetting = (GetUserSettingRespData) result;
				UserSetting.save(userSetting);
				UserEvent event = new UserEvent();
				event.setId(2003);
				EventBus.getDefault().post(event);
			} else {
				showToast(result.getDesc());
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 106:
			case 107:
			case 108:
			case 111:
			case 153:
			case 166:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the activity's
		// window.
		dismissClearDialog();
		dismissLogoutDialog();
		super.onDestroy();
	}

}
