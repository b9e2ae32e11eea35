/*
 * Shows a spinning progress indicator with optional text after a delay, so a dismiss within the
 * delay means the dialog never appears. show posts a runnable to a Handler, half a second later by
 * default, which shows the dialog and starts the rotation. dismiss cancels that runnable if it is
 * still pending, stops the rotation and closes the dialog. The Handler is created in the
 * constructor, so it posts to the looper of the thread that constructs the dialog.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.StringUtils;

public class LoadingDialog extends AppCompatDialog {

    private static final long DELAY_TIME = 500;

    private Handler mHandler;

    private boolean mLoading;

    private ImageView mLoadingView;
    private TextView mLoadingText;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String text) {
        super(context, R.style.LoadingDialog);

        mHandler = new Handler();

        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_loading_layout);
        mLoadingView = findViewById(R.id.loading_iv);
        mLoadingText = findViewById(R.id.loading_text);
        setText(text);
    }

    public void setText(String text) {
        // When StringUtils.isEmpty reports the text as empty, the label is hidden instead of
        // showing blank.
        if (!StringUtils.isEmpty(text)) {
            mLoadingText.setText(text);
            mLoadingText.setVisibility(View.VISIBLE);
        } else {
            mLoadingText.setVisibility(View.GONE);
        }
    }

    private Runnable mLoadingRunnable = () -> {
        try {
            // Inside the lambda, super.show() calls AppCompatDialog.show, not the overridden show,
            // which would only post this runnable again.
            super.show();
            startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    private void startAnimation() {
        if (null == mLoadingView) {
            return;
        }

        // mLoading stops the rotation from restarting when the runnable runs twice without a
        // dismiss in between.
        if (mLoading) {
            return;
        }

        mLoading = true;

        mLoadingView.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotation);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        mLoadingView.startAnimation(animation);
    }

    private void stopAnimation() {
        if (null != mLoadingView) {
            mLoadingView.clearAnimation();
        }
        mLoading = false;
    }

    public void show(boolean delay) {
        try {
            if (null != mHandler) {
                // Removing first means repeated calls restart the delay rather than queueing
                // several shows.
                mHandler.removeCallbacks(mLoadingRunnable);
                mHandler.postDelayed(mLoadingRunnable, delay ? DELAY_TIME : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        show(true);
    }

    @Override
    public void dismiss() {
        try {
            if (null != mHandler) {
                // Clearing the pending runnable keeps a delayed show from reopening the dialog
                // after dismiss.
                mHandler.removeCallbacks(mLoadingRunnable);
            }

            stopAnimation();
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
