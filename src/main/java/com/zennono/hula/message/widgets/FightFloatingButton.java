/*
 * Draggable floating image button that moves around inside a reference view. When it goes a while
 * without touches, it fades to half opacity and slides partly past the side edge it rests on. Its
 * position is stored in its own MarginLayoutParams: horizontal position as the end margin,
 * vertical position as the bottom margin. bind must be called first, because it captures the
 * reference view and the params and schedules the first fade. Each touch cancels any pending fade
 * or slide, drags the button within the reference view's bounds, fires a click if the finger
 * barely moved, and then reschedules the fade.
 */
package com.zennono.hula.message.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;

public class FightFloatingButton extends XImageView {

    /**
     * Delays in milliseconds before the fade runnable runs: after a touch ends, and after bind.
     */
    public final static int  DELAY_SHRINK     = 2000;
    public final static int  START_SHRINK     = 3000;
    private             View mRelativeView;
    private             ViewGroup.MarginLayoutParams mParams;
    private             ValueAnimator mAnimator;
    private             int      mShrinkSize;
    /**
     * Set once a drag passes the 10 px threshold in the current gesture, and read on ACTION_UP to
     * decide whether the gesture counts as a click.
     */
    private             boolean  mMoved;
    /**
     * Touch position at ACTION_DOWN in button-local coordinates, the anchor each move is measured
     * from.
     */
    private             Point    mPoint = new Point();

    public FightFloatingButton(Context context) {
        super(context);
    }

    public FightFloatingButton(Context context,
                               AttributeSet attrs) {
        super(context,
              attrs);
    }

    public FightFloatingButton(Context context,
                               AttributeSet attrs,
                               int defStyleAttr) {
        super(context,
              attrs,
              defStyleAttr);
    }

    public void bind(View view) {
        mRelativeView = view;
        mShrinkSize = ScreenUtils.dipToPx(getContext(),50);
        // The cast fails if the parent gives the button params that are not MarginLayoutParams.
        mParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        post(() -> shrinkView(START_SHRINK));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                setAlpha(1.0f);
                removeCallbacks(mShrinkRunnable);
                if(mAnimator != null){
                    mAnimator.cancel();
                    mAnimator = null;
                }
                // The anchor equals the touch point, so the moveView call below finds zero offset
                // and leaves the button where it is.
                int x = (int) event.getX();
                int y = (int) event.getY();
                mPoint.set(x,y);
                moveView(x,y);
                break;
            case MotionEvent.ACTION_MOVE:
                // getX and getY are relative to the button, which follows the finger, so the
                // offset from the anchor is the movement since the last layout update.
                moveView(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mPoint.set(0,0);
                if(!mMoved){
                    performClick();
                }
                shrinkView(DELAY_SHRINK);
                break;
            case MotionEvent.ACTION_CANCEL:
                mPoint.set(0,0);
                shrinkView(DELAY_SHRINK);
                break;
        }
        // Consuming every event keeps the whole gesture, including UP and CANCEL, coming to this
        // view.
        return true;
    }

    // Dims the button and slides it partly out of view when it rests at either horizontal edge
    private Runnable mShrinkRunnable = () -> {
        setAlpha(0.5f);
        // An end margin of 0 means the button rests at the end edge, so it slides 50 dp past it to
        // -mShrinkSize. At getMaxX it rests at the start edge and slides 50 dp past that edge
        // instead.
        if(getViewX() == 0){
            stopAnimator();
            startAnimator(-mShrinkSize);
        }
        if(getViewX() == getMaxX()){
            stopAnimator();
            startAnimator(getMaxX() + mShrinkSize);
        }
    };

    private void moveView(float x,float y) {
        int dx = (int) (x - mPoint.x);
        int dy = (int) (y - mPoint.y);
        // Moves of 10 px or less on both axes are ignored, so jitter during a tap still counts as
        // a click.
        if(Math.abs(dx) > 10 || Math.abs(dy) > 10){
            mMoved = true;
            // Margins grow away from the end and bottom edges, so finger movement is subtracted.
            // In RTL the end edge is on the left, hence the flipped dx. Example in LTR: end margin
            // 100 and dx +20 give 80, moving the button right.
            int left = (int) (getViewX() - (ApolloUtils.isRtl()?-dx:dx));
            int top = (int) (getViewY() - dy);
            int maxLeft = getMaxX();
            int maxTop = getMaxY();
            if(left < 0) {
                left = 0;
            }else if(left > maxLeft){
                left = maxLeft;
            }
            if(top < 0) {
                top = 0;
            }else if(top > maxTop){
                top = maxTop;
            }
            setViewXY(left,top);
        }
    }

    /**
     * Removing first means only the most recent delay counts.
     */
    private void shrinkView(int time) {
        removeCallbacks(mShrinkRunnable);
        postDelayed(mShrinkRunnable,time);
    }

    private void startAnimator(int target) {
        // Animates the end margin from its current value to target over 500 ms, reapplying the
        // params on each frame.
        mAnimator = ValueAnimator.ofInt(getViewX(),target);
        mAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            if(mParams != null){
                mParams.setMarginEnd(value);
                setLayoutParams(mParams);
            }
        });
        mAnimator.setDuration(500);
        mAnimator.setRepeatCount(0);
        mAnimator.start();
    }

    private void stopAnimator() {
        if(mAnimator != null){
            // end() jumps straight to the final margin, whereas the cancel() on touch down leaves
            // it where it stopped.
            mAnimator.end();
            mAnimator = null;
        }
    }

    private int getViewX() {
        if(mParams == null) return  0;
        return mParams.getMarginEnd();
    }

    private int getViewY() {
        if(mParams == null) return  0;
        return mParams.bottomMargin;
    }

    private int getMaxX() {
        if(mRelativeView == null) return 0;
        // Largest end margin that keeps the button inside the reference view, e.g. 1080 minus 150
        // gives 930. It is 0 before bind, which pins dragging to the edge.
        return mRelativeView.getWidth() - getWidth();
    }

    private int getMaxY() {
        if(mRelativeView == null) return 0;
        return mRelativeView.getHeight() - getHeight();
    }

    private void setViewXY(int x,int y) {
        if(mParams != null){
            mParams.setMarginEnd(x);
            mParams.bottomMargin = y;
            setLayoutParams(mParams);
        }
    }
}
