/*
 * Tracks the soft keyboard by watching the height of the activity content's visible frame on each
 * global layout, and swaps it with a custom panel view in the same screen space. showKeyboard and
 * showPanelView set the expected state, and onGlobalLayout with its posted follow-up runnable
 * moves that state to settled once the height stops changing. While the keyboard and the panel
 * trade places, the holder view is pinned at its current pixel height and then released, so the
 * content above does not jump. bind must be called before either show method, because both read
 * the panel and focus views.
 */
package com.zennono.hula.core.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class KeyboardManager implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * States. NONE holds only until the first show call, and no code path returns to it. UP and
	 * DOWN mean a change is expected or in progress. SHOW and HIDE mean the height has settled.
	 */
	private static final int KEYBOARD_NONE = 0;
	private static final int KEYBOARD_UP   = 1;
	private static final int KEYBOARD_DOWN = 2;
	private static final int KEYBOARD_HIDE = 3;
	private static final int KEYBOARD_SHOW = 4;

	private Rect mRect;
	private Activity mActivity;
	private View mPanelView;
	private View mFocusView;
	private View mHolderView;
	private ViewGroup mRootView;
	private KeyboardListener mListener;

	private int mKeyboardState;
	/**
	 * mOldHeight is the last visible height seen; mMaxHeight is the keyboard-free baseline,
	 * recorded only while the state is NONE.
	 */
	private int mOldHeight, mMaxHeight;

	/**
	 * Re-runs the calculation after the current layout pass, so a height that has stopped changing
	 * is seen again and the state can settle.
	 */
	private Runnable mKeyboardRunnable = () -> calculateKeyboard();

	public KeyboardManager(Activity activity) {
		mRect = new Rect();
		mActivity = activity;
		mRootView = activity.findViewById(android.R.id.content);
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void bind(View holderView, View panelView, View focusView) {
		mHolderView = holderView;
		mPanelView = panelView;
		mFocusView = focusView;
	}

	public void setListener(KeyboardListener listener) {
		mListener = listener;
	}

	/**
	 * Nothing happens while the keyboard is already rising or shown. The holder is locked before
	 * the panel disappears so the freed space does not collapse before the keyboard fills it.
	 */
	public void showKeyboard() {
		if (mKeyboardState != KEYBOARD_UP && mKeyboardState != KEYBOARD_SHOW) {
			if (mPanelView.getVisibility() == View.VISIBLE) {
				lockHolderView();
				setPanelGone();
			}
			mKeyboardState = KEYBOARD_UP;
			mFocusView.requestFocus();
			KeyboardTools.showKeyboard(mFocusView);
		}
	}

	public void showPanelView() {
		// Ignored while the keyboard is moving (UP or DOWN), so the panel is never forced in
		// mid-transition.
		if (mKeyboardState != KEYBOARD_UP && mKeyboardState != KEYBOARD_DOWN) {
			if (mKeyboardState == KEYBOARD_SHOW) {
				lockHolderView();
				hideKeyboard();
			}
			setPanelHeight();
			setPanelVisible();
		}
	}

	public void hidePanelView() {
		// Unlike the show methods, this neither locks nor unlocks the holder and leaves the
		// keyboard state unchanged.
		if (mPanelView.getVisibility() == View.VISIBLE) {
			mPanelView.setVisibility(View.GONE);
		}
	}

	public void hideKeyboard() {
		if (mKeyboardState == KEYBOARD_SHOW) {
			KeyboardTools.hideKeyboard(mFocusView);
			mKeyboardState = KEYBOARD_DOWN;
		}
	}

	private void setPanelHeight() {
		ViewGroup.LayoutParams layoutParams = mPanelView.getLayoutParams();
		layoutParams.height = KeyboardTools.getPanelHeight(mActivity);
		mPanelView.setLayoutParams(layoutParams);
	}

	private void setPanelVisible() {
		mPanelView.clearAnimation();
		mPanelView.setVisibility(View.VISIBLE);
	}

	private void setPanelGone() {
		mPanelView.clearAnimation();
		mPanelView.setVisibility(View.GONE);
	}

	private void lockHolderView() {
		// The cast requires the holder's parent to be a LinearLayout; any other parent throws
		// ClassCastException. Weight 0 with an explicit height freezes it at its current pixel
		// size.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolderView.getLayoutParams();
		params.height = mHolderView.getHeight();
		params.weight = 0.0f;
		mHolderView.setLayoutParams(params);
	}

	private void unlockHolderView() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolderView.getLayoutParams();
		// Height 0 with weight 1 lets the holder fill whatever space remains in the LinearLayout.
		params.height = 0;
		params.weight = 1.0f;
		mHolderView.setLayoutParams(params);
	}

	@Override
	public void onGlobalLayout() {
		if (mKeyboardState == KEYBOARD_NONE) {
			// The baseline is taken only before the first show call, because the state never
			// returns to NONE.
			mOldHeight = mMaxHeight = getDisplayHeight(mRootView);
		} else {
			// Two passes are needed to settle. With a baseline of 2000 and a keyboard that leaves
			// 1200, the first pass sees 1200 != 2000 and sets UP with old = 1200. The posted pass
			// then sees 1200 == old but old != max, so it sets SHOW and stores 2000 - 1200 = 800
			// as the keyboard height.
			calculateKeyboard();
			postCalculateKeyboard();
		}
	}

	private void postCalculateKeyboard() {
		// Dropping any pending runnable keeps at most one follow-up queued, however many layouts
		// fire.
		mRootView.removeCallbacks(mKeyboardRunnable);
		mRootView.post(mKeyboardRunnable);
	}

	private void calculateKeyboard() {
		int newHeight = getDisplayHeight(mRootView);
		if (newHeight <= 0)
			return;
		// The height is back at the baseline and unchanged since the last pass. Only an expected
		// hide (DOWN) is promoted to HIDE and reported.
		if (newHeight == mOldHeight && mOldHeight == mMaxHeight) {
			if (mKeyboardState == KEYBOARD_DOWN) {
				mKeyboardState = KEYBOARD_HIDE;
				unlockHolderView();
				if (mListener != null)
					mListener.onKeyboardHide();
			}
		} else if (newHeight != mOldHeight) {
			// A smaller height means the keyboard is taking space; a larger one means it is
			// leaving.
			if (mOldHeight > newHeight) {
				mKeyboardState = KEYBOARD_UP;
				mOldHeight = newHeight;
			} else {
				mKeyboardState = KEYBOARD_DOWN;
				mOldHeight = newHeight;
			}
		} else {
			// The height is stable but below the baseline. If a rise was pending, the keyboard is
			// now fully shown.
			if (mKeyboardState == KEYBOARD_UP) {
				mKeyboardState = KEYBOARD_SHOW;
				KeyboardTools.setKeyboardHeight(mMaxHeight - newHeight);
				unlockHolderView();
				if (mListener != null)
					mListener.onKeyboardShow();
			}
		}
	}

	private int getDisplayHeight(View rootView) {
		rootView.getWindowVisibleDisplayFrame(mRect);
		return mRect.height();
	}

	public interface KeyboardListener {

		void onKeyboardShow();

		void onKeyboardHide();

	}

}
