// Stand-in for SVGAPlayer's com.opensource.svgaplayer.SVGAImageView (JitPack only, not served):
// an ImageView that plays nothing; a started animation reports its end after its loops, one
// short beat each.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private static final long LOOP_TIME = 1000;

    private int mLoops;
    private boolean mClearsAfterStop = true;
    private SVGACallback mCallback;

    private final Runnable mFinish = this::finish;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        mLoops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        mClearsAfterStop = clearsAfterStop;
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    public void startAnimation() {
        removeCallbacks(mFinish);
        postDelayed(mFinish, LOOP_TIME * Math.max(mLoops, 1));
    }

    public void stopAnimation() {
        removeCallbacks(mFinish);
        if (mClearsAfterStop) {
            setImageDrawable(null);
        }
    }

    private void finish() {
        stopAnimation();
        if (mCallback != null) {
            mCallback.onFinished();
        }
    }
}
