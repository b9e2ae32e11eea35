/*
 * Shows a transient banner pinned to the top of the screen in an overlay window, filled through
 * chained setters and dismissed automatically three seconds after each show. A Handler created in
 * the constructor schedules mFinishRunnable. show restarts that timer and dismiss cancels it, so a
 * banner that is shown again waits the full delay. A tap anywhere on the root view hands the
 * stored Intent to the listener without closing the banner.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ScreenUtils;

public class NotificationWindow extends Dialog implements View.OnClickListener {

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the window; construction must happen on a thread that has a looper.
     */
    private Handler mHandler;
    private Runnable mFinishRunnable = () -> NotificationWindow.this.dismiss();

    private Intent mIntent;
    private OnNotificationClickListener mListener;

    private View mRootView;
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mClaimBtn;

    public NotificationWindow(Context context) {
        super(context, R.style.FloatingDialog);

        mHandler = new Handler();

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // TYPE_PHONE places the banner in an overlay layer above the app; FLAG_NOT_TOUCH_MODAL
            // lets touches outside it reach the windows below, and FLAG_NOT_FOCUSABLE keeps key
            // input with the underlying window.
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.gravity = Gravity.TOP;
            // Leaves a 14 dp margin on each side. For example, on a 1080 px wide screen at density
            // 3, the width is 1080 - 84 = 996 px.
            lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPx(context, 14 * 2);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        mRootView = LayoutInflater.from(context).inflate(R.layout.window_notification_layout, null);
        setContentView(mRootView);

        mIconView = (ImageView)mRootView.findViewById(R.id.notification_icon_iv);
        mTitleView = (TextView)mRootView.findViewById(R.id.notification_title_tv);
        mContentView = (TextView)mRootView.findViewById(R.id.notification_content_tv);
        mClaimBtn = (TextView)mRootView.findViewById(R.id.notification_claim_btn);

        mRootView.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();

        // Removing first keeps at most one pending dismissal, so repeated show calls reset the
        // countdown to 3000 ms instead of stacking timers.
        mHandler.removeCallbacks(mFinishRunnable);
        mHandler.postDelayed(mFinishRunnable, 3000);
    }


    public NotificationWindow setIcon(int iconRes) {
        mIconView.setImageResource(iconRes);
        return this;
    }

    public NotificationWindow setIcon(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
        return this;
    }

    public NotificationWindow setTitleText(int titleRes) {
        mTitleView.setText(titleRes);
        return this;
    }

    public NotificationWindow setTitleText(CharSequence title) {
        mTitleView.setText(title);
        return this;
    }

    public NotificationWindow setContent(int contentRes) {
        mContentView.setText(contentRes);
        return this;
    }

    public NotificationWindow setContent(CharSequence content) {
        mContentView.setText(content);
        return this;
    }

    public NotificationWindow setButton(int btnRes) {
        // A resource id of 0 means no button, so the button is hidden and its text is left
        // unchanged.
        if (btnRes == 0) {
            mClaimBtn.setVisibility(View.GONE);
        } else {
            mClaimBtn.setVisibility(View.VISIBLE);
            mClaimBtn.setText(btnRes);
        }
        return this;
    }

    public NotificationWindow setButton(CharSequence btnText) {
        // Null or empty text hides the button; the text is assigned either way, so an empty value
        // also clears the old label.
        if (btnText == null || btnText.length() == 0) {
            mClaimBtn.setVisibility(View.GONE);
        } else {
            mClaimBtn.setVisibility(View.VISIBLE);
        }
        mClaimBtn.setText(btnText);
        return this;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Cancels the timer so that a manual dismiss is not followed by a second one from the
        // pending runnable.
        mHandler.removeCallbacks(mFinishRunnable);
    }

    public void setListener(OnNotificationClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {

        // mIntent is whatever setIntent last stored, and it is null if setIntent was never called.
        if (mListener != null) {
            mListener.onNotificationClick(mIntent);
        }
    }

    public interface  OnNotificationClickListener {

        public void onNotificationClick(Intent intent);
    }
}
