/*
 * Chat settings screen with two rows. The chat-background row opens the background picker. The
 * clear-records row asks for confirmation, then wipes the current user's IM messages, members,
 * groups and chats and posts IMEvent 1463. The confirmation dialog is created once and reused, and
 * it is dismissed in onDestroy.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingChatActivity extends BaseActivity implements View.OnClickListener {
	private MessageDialog mMessageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_chat_layout);
		ViewTools.initStatusBar(this);
		ScreenUtils.setStatusBarTransparent(this);
		findViewById(R.id.setting_chat_background_view).setOnClickListener(this);
		findViewById(R.id.setting_clear_chat_record_view).setOnClickListener(this);
		initActionBar(true, R.string.chat);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setting_chat_background_view) {
			// Opens the background picker with request code 109 and a null third argument.
			Navigation.startSettingChatBackgroundActivity(this, 109, null);
		} else if (id == R.id.setting_clear_chat_record_view) {
			if (mMessageDialog == null) {
				mMessageDialog = new MessageDialog(this);
				mMessageDialog.setTitleText(R.string.clean);
				mMessageDialog.setContent(R.string.clear_all_chat_record_tip);
				mMessageDialog.setConfirmBtn(R.string.confirm);
				mMessageDialog.setCancelBtn(R.string.cancel);
			}
			// The listener is attached on every click, after the one-time setup, so the reused
			// dialog always carries this wipe.
			mMessageDialog.setOnDialogConfirmListener(new MessageDialog.OnDialogConfirmListener() {
				@Override
				public void onConfirm() {
					// Wipes messages, members, groups and chats for the current uid in that order,
					// shows the completion toast, then posts IMEvent 1463 for subscribers.
					IMMessageDBManager.getInstance().clearAll(AppData.getUid());
					IMMemberDBManager.getInstance().clearAll(AppData.getUid());
					IMGroupDBManager.getInstance().clearAll(AppData.getUid());
					IMChatDBManager.getInstance().clearAll(AppData.getUid());
					showToast(R.string.clear_finish);
					IMEvent event = new IMEvent();
					event.setId(1463);
					EventBus.getDefault().post(event);
				}
			});
			mMessageDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed and nulled so a dialog that is still showing does not outlive the activity.
		if (mMessageDialog != null) {
			mMessageDialog.dismiss();
			mMessageDialog = null;
		}
		super.onDestroy();
	}
}
