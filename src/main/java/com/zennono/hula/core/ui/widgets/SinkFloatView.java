/*
 * A LinearLayout that slides down by its own height when a bound NestedScrollView scrolls down,
 * and slides back when it scrolls up. A four-value state records whether the view is up, rising,
 * sinking or down, so repeated scroll events in the same direction do not restart the animation.
 * Both moves are 300 ms translate animations with fill-after, which draw the view at the end
 * position without changing its layout.
 */
package com.zennono.hula.core.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.zennono.hula.core.simple.SimpleAnimationListener;

public class SinkFloatView extends LinearLayout {
    
    private static final int STATE_FLOAT = 1;
    private static final int STATE_FLOATING = 2;
    private static final int STATE_SINKING = 3;
    private static final int STATE_SUNKEN = 4;
    
    /**
     * Starts in the up position with no offset.
     */
    private int mState = STATE_FLOAT;
    
    public SinkFloatView(Context context) {
        super(context);
    }
    
    public SinkFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SinkFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SinkFloatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Installs the scroll view's single scroll-change listener, replacing any listener set before.
     * A positive change in scrollY sinks the view; a zero or negative change floats it.
     */
    public void bindNestedScrollView(NestedScrollView scrollView) {
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, 
                                                                                        scrollX,
                                                                                        scrollY, 
                                                                                        oldScrollX,
                                                                                        oldScrollY) -> {
            if (scrollY - oldScrollY > 0) {
                sinkView();
            } else {
                floatView();
            }
        });
    }
    
    /**
     * Acts only when the view is down or going down. The animation starts from a full own-height
     * offset and moves to 0, so reversing in the middle of a sink jumps the view fully down before
     * it rises.
     */
    private void floatView() {
        if (mState == STATE_SUNKEN || mState == STATE_SINKING) {
            mState = STATE_FLOATING;
            
            clearAnimation();
            TranslateAnimation floatAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            // Fill-after holds the final offset after the animation ends; without it the view
            // would snap back to where the layout placed it.
            floatAnim.setFillAfter(true);
            floatAnim.setDuration(300);
            floatAnim.setInterpolator(new AccelerateInterpolator());
            floatAnim.setAnimationListener(new SimpleAnimationListener() {
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    mState = STATE_FLOAT;
                }
            });
            startAnimation(floatAnim);
        }
    }
    
    /**
     * Acts only when the view is up or rising. The animation moves from 0 to one own height below,
     * so reversing in the middle of a rise jumps the view back to the top first.
     */
    private void sinkView() {
        if (mState == STATE_FLOAT || mState == STATE_FLOATING) {
            mState = STATE_SINKING;
            
            clearAnimation();
            TranslateAnimation sinkAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
            sinkAnim.setFillAfter(true);
            sinkAnim.setDuration(300);
            sinkAnim.setInterpolator(new DecelerateInterpolator());
            sinkAnim.setAnimationListener(new SimpleAnimationListener() {
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    mState = STATE_SUNKEN;
                }
            });
            startAnimation(sinkAnim);
        }
    }
    
}
