package com.zennono.hula.core.ui.widgets.circulator;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Scale hits the 0.9 floor once |position| reaches 0.1. E.g. 0.05 gives 0.95, so pages only shrink
 * during the first tenth of a swipe.
 */
public class ScaleYTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleY(MIN_SCALE);
        } else if (position <= 1) { // [-1,1]
            // Shrink the page vertically, never below MIN_SCALE
            page.setScaleY(Math.max(MIN_SCALE, 1 - Math.abs(position)));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleY(MIN_SCALE);
        }
    }
}
