/*
 * Shows a level-up celebration screen when the intent carries a valid old and new level, and
 * otherwise finishes before any layout is inflated. onCreate runs a fixed sequence. It hides the
 * secondary views and fills in the new level and up to 8 unlocked-permission rows. It then fades
 * and scales the main image, and once the scale ends it reveals the rest of the screen and spins
 * the aureole forever. A delayed flag makes taps and the back key do nothing for the first 2
 * seconds, and onDestroy clears both animations.
 */
package com.zennono.hula.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.PermissionDBManager;
import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.List;

public class LevelUpActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Timings in milliseconds: the image grows over 500 and fades in over 200, the aureole takes
	 * 4000 per full turn, and dismissal is blocked for the first 2000 after creation.
	 */
	private static final int ANIM_SCALE_DURATION = 500;
	private static final int ANIM_ALPHA_DURATION = 200;
	private static final int ANIM_ROTATE_DURATION = 4000;
	private static final int DELAY_TOUCH_EVENT = 2000;

	private ImageView mAureoleView;
	private ImageView mImageView;
	private TextView mLevelView;
	private TextView mTitleView;
	private LinearLayout mContentLayout;
	private View mBackView;

	private int mOldLevel;
	private int mNewLevel;
	/**
	 * Stays false until the runnable from postCancelable runs; onKeyDown and onClick only call
	 * silentlyFinish once it is true.
	 */
	private boolean mCancelable;

	/**
	 * Shows the views that initView hid and starts the endless aureole spin only after the image
	 * has finished growing, so the rest of the screen appears in a second stage.
	 */
	private SimpleAnimationListener mScaleListener = new SimpleAnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			mAureoleView.setVisibility(View.VISIBLE);
			mLevelView.setVisibility(View.VISIBLE);
			mTitleView.setVisibility(View.VISIBLE);
			mContentLayout.setVisibility(View.VISIBLE);
			startRotateAnim();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so when the levels fail the check no layout is inflated and
		// the view fields stay null, which is why the stop methods check for null.
		if (!checkLevel()) {
			silentlyFinish();
			return;
		}
		ScreenUtils.setStatusBarTransparent(this);
		setContentView(R.layout.activity_level_up_layout);
		initView();
		initLevelInfo();
		startAlphaAnim();
		startScaleAnim();
		postCancelable();
	}

	private void initView() {
		mBackView = findView(R.id.level_up_background_view);
		mAureoleView = (ImageView) findView(R.id.level_up_aureole_view);
		mImageView = (ImageView) findView(R.id.level_up_image_view);
		mLevelView = (TextView) findView(R.id.level_up_level_view);
		mTitleView = (TextView) findView(R.id.level_up_title_view);
		mContentLayout = (LinearLayout) findView(R.id.level_up_content_view);
		mAureoleView.setVisibility(View.INVISIBLE);
		mLevelView.setVisibility(View.INVISIBLE);
		mTitleView.setVisibility(View.INVISIBLE);
		mContentLayout.setVisibility(View.INVISIBLE);
		mBackView.setOnClickListener(this);
	}

	private boolean checkLevel() {
		// Missing extras default to 0, so an intent without them gives 0 and 0 and fails because
		// the new level must be strictly higher; old 3 with new 5 passes, while old -1 or old 3
		// with new 3 fails.
		mOldLevel = getIntent().getIntExtra("old_level", 0);
		mNewLevel = getIntent().getIntExtra("user_level", 0);
		return mOldLevel >= 0 && mNewLevel > mOldLevel;
	}

	private void initLevelInfo() {
		mLevelView.setText(String.valueOf(mNewLevel));
		// Clears any rows from the layout before adding one row per newly unlocked permission.
		mContentLayout.removeAllViews();
		List<Integer> sup = UserPermission.getNewPermission(mOldLevel, mNewLevel);
		if (sup != null && !sup.isEmpty()) {
			// At most 8 rows: if 10 permissions were unlocked, only the first 8 in list order are
			// shown.
			int count = Math.min(8, sup.size());
			for (int i = 0; i < count; i++) {
				int permission = sup.get(i);
				// The permission id maps to a name in the local table, and that name is the key
				// for the localized text inserted into the unlock message.
				String name = PermissionDBManager.getInstance().getName(permission);
				String desc = LanguageManager.getValue(LanguageManager.CONFIG_PERMISSION, name);
				AppCompatTextView textView = new AppCompatTextView(LevelUpActivity.this);
				textView.setGravity(Gravity.CENTER);
				textView.setLines(1);
				textView.setSingleLine();
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(14);
				textView.setText(StringUtils.format(R.string.user_level_update_unlock, desc));
				mContentLayout.addView(textView, getViewParams());
			}
		}
	}

	/**
	 * Built fresh for each row because every child needs its own params object; 4dp top and bottom
	 * margins leave 8dp between neighbouring rows.
	 */
	private LinearLayout.LayoutParams getViewParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = params.topMargin = ScreenUtils.dipToPx(this, 4);
		return params;
	}

	private void startAlphaAnim() {
		// Fades through the view's alpha property so that it runs alongside the scale animation.
		mImageView.setAlpha(0f);
		mImageView.animate().alpha(1f).setDuration(ANIM_ALPHA_DURATION).setInterpolator(new LinearInterpolator());
	}

	private void startScaleAnim() {
		// Grows from 10% to full size around the image centre; the accelerating curve makes it
		// speed up toward the end.
		Animation animation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setAnimationListener(mScaleListener);
		animation.setDuration(ANIM_SCALE_DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		mImageView.startAnimation(animation);
	}

	private void startRotateAnim() {
		// Going from 360 to 0 degrees turns the aureole counterclockwise; linear interpolation
		// with infinite repeats keeps the speed constant with no pause between turns.
		Animation animation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(ANIM_ROTATE_DURATION);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		mAureoleView.startAnimation(animation);
	}

	private void stopScaleAnim() {
		if (mImageView != null) {
			mImageView.clearAnimation();
		}
	}

	private void stopRotateAnim() {
		if (mAureoleView != null) {
			mAureoleView.clearAnimation();
		}
	}

	private void postCancelable() {
		// Posted on the image view, so it runs on the main thread after 2000ms.
		mImageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCancelable = true;
			}
		}, DELAY_TOUCH_EVENT);
	}

	@Override
	protected void onDestroy() {
		stopScaleAnim();
		// The rotation repeats forever, so it keeps running until cleared here.
		stopRotateAnim();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, even before the delay ends, so the system never handles it and
		// the screen cannot be closed by back during the first 2 seconds.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCancelable) {
				silentlyFinish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (mCancelable) {
			silentlyFinish();
		}
	}

}
