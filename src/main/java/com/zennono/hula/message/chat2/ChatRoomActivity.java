/*
 * Hosts the chat screen by building a presenter and a view model that hold references to each
 * other, giving the presenter a data repository and a start-up bundle, and then forwarding Android
 * lifecycle, back key, permission and activity-result callbacks to them. The bundle comes from
 * saved state when the activity is recreated, otherwise from the launching intent's extras. On
 * teardown the view model is stopped and destroyed before the presenter.
 */
package com.zennono.hula.message.chat2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zennono.hula.core.tools.ViewLayout;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.R;

/**
 * 聊天界面
 */
public class ChatRoomActivity extends BaseActivity {

	private IChatRoomPresenter mPresenter;
	private IChatRoomViewModel mViewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// contentView
		setContentView(R.layout.activity_chat_room_layout);

		// bind view
		ViewLayout.bind(this);

		// setup status bar
		ViewTools.initStatusBar(this);

		// set status bar transparent
		ScreenUtils.setStatusBarTransparent(this);

		// actionBar options
		initActionBar(true, "");
		createImageMenu(0);

		// MVP view
		mPresenter = new ChatRoomPresenter(this);
		// All cross references, the repository and the bundle are set before any lifecycle call
		// below, so the presenter has its collaborators by the time its onCreate and onStart run.
		mViewModel = new ChatRoomViewModel(this);
		mPresenter.setViewModel(mViewModel);
		mViewModel.setPresenter(mPresenter);
		mPresenter.setRepository(new ChatDataRepository());
		mPresenter.setBundle(getBundle(savedInstanceState));

		// Lifecycle
		mViewModel.onCreate();
		// The view model's onCreate runs first, so its views are already looked up when the
		// presenter starts.
		mPresenter.onCreate();
		mPresenter.onStart();
	}

	/**
	 * 参数来源：已保存的数据，否则取Intent的extras
	 */

	private Bundle getBundle(Bundle bundle) {
		// A null argument means a fresh launch or a call from onNewIntent; the result is null when
		// there is no intent or it carries no extras.
		if(bundle == null) {
			Intent intent = getIntent();
			return intent == null ? null : intent.getExtras();
		} else {
			return bundle;
		}
	}

	/**
	 * 临时保存数据
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save extra bundle
		if(mPresenter != null) mPresenter.onSaveBundle(outState);
	}

	/**
	 * 重复跳转时，参数重新注入
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, or getBundle(null) would read the extras of the intent that
		// first started the activity instead of the new one.
		setIntent(intent);
		if(mPresenter != null) {
			// re-init extra bundle
			mPresenter.setBundle(getBundle(null));
			// re-start presenter
			mPresenter.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mPresenter != null) mPresenter.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, even when the presenter is null, so the default finish never
		// runs here and closing is left to the presenter.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mPresenter != null) mPresenter.onKeyBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(mPresenter != null) mPresenter.onPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mPresenter != null) mPresenter.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 事件交互
	 */

	@Override
	public void onHomeBtnClick() {
		if(mPresenter != null) mPresenter.onHomeBtnClick();
		if(mViewModel != null) mViewModel.onHomeBtnClick();
	}

	@Override
	public void onMenuItemClick() {
		if(mPresenter != null) mPresenter.onMenuItemClick();
		if(mViewModel != null) mViewModel.onMenuItemClick();
	}

	/**
	 * 生命周期
	 */

	@Override
	protected void onStop() {
		super.onStop();

		// stop ViewModel
		if(mViewModel != null) mViewModel.onStop();

		// stop Presenter
		if(mPresenter != null) mPresenter.onStop();
	}

	@Override
	protected void onDestroy() {

		// destroy ViewModel
		if(mViewModel != null) mViewModel.onDestroy();

		// destroy Presenter
		if(mPresenter != null) mPresenter.onDestroy();

		// super.onDestroy runs last so the view model and presenter release their resources while
		// the activity is still intact.
		super.onDestroy();
	}
}
