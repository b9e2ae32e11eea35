/*
 * Swaps a ViewPager's private scroller, through reflection, for one with an accelerating
 * interpolator that ignores the requested duration. Every page switch then takes the fixed time
 * the caller gives.
 */
package com.zennono.hula.core.tools;

import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * @desc : 视图兼容
 */

public class ViewCompat {

    /**
     * 设置ViewPager切换速度
     *
     * @param viewPager
     * @param duration
     */
    public static void setViewPagerScrollerSpeed(ViewPager viewPager, final int duration) {

        Scroller scroller = new Scroller(viewPager.getContext(), new AccelerateInterpolator()) {
            @Override
            public void startScroll(int startX, int startY, int dx, int dy, int duration2) {
                // Uses the outer duration, not duration2, so every scroll the pager starts takes
                // that fixed time.
                super.startScroll(startX, startY, dx, dy, duration);
            }
        };
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            // If the field cannot be found or set, the exception is printed and the pager keeps
            // its own scroller.
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
