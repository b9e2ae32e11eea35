/*
 * Makes the view's own alpha pulse between two values with a linear ObjectAnimator that repeats
 * forever and reverses direction on each cycle. mPlaying and mAnimator move together: start
 * creates the animator, and stop cancels it and drops it. Detaching only cancels the animator, so
 * reattaching can resume it.
 */
package com.zennono.hula.core.ui.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class TwinklingView extends View {

    private boolean            mPlaying;
    private ObjectAnimator     mAnimator;

    public TwinklingView(Context context) {
        super(context);
    }

    public TwinklingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwinklingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TwinklingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Ignored while already playing, so to change the range call stopTwinkling first. Example with
     * from 1 and to 0.3: alpha falls from 1 to 0.3 over 500 ms, rises back over the next 500 ms,
     * and repeats.
     */
    public void startTwinkling(float from, float to) {
        if (!mPlaying) {
            mPlaying = true;
            mAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{from, to});
            mAnimator.setDuration(500);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.start();
        }
    }

    public void stopTwinkling() {
        if (mPlaying) {
            mPlaying = false;
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPlaying && mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // mPlaying stays true here, and a cancelled animator reports isStarted() false, which lets
        // onAttachedToWindow start it again.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
