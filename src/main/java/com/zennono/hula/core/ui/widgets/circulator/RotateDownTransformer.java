/*
 * Swings each page about a pivot on its bottom edge, rotating by 15 degrees per unit of position,
 * so pages fan out as they slide. The pivot x moves from the right edge at −1, to the centre at 0,
 * to the left edge at 1.
 */
package com.zennono.hula.core.ui.widgets.circulator;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RotateDownTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATE = 15.0f;

    @Override
    public void transformPage(View page, float position) {

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setRotation(-MAX_ROTATE);
            page.setPivotX(page.getWidth());
            page.setPivotY(page.getHeight());
        } else if (position <= 1) { // [-1,1]
            if (position < 0) {//[-1,0)
                // Example at position −0.5: pivot x = w × (0.5 + 0.25) = 0.75w, and rotation =
                // −7.5 degrees.
                page.setPivotX(page.getWidth() * ((0.5f) - (0.5f) * position));
                page.setPivotY(page.getHeight());
                page.setRotation(MAX_ROTATE * position);
            } else {//[0,1]
                // Example at position 0.5: pivot x = w × 0.25, and rotation = +7.5 degrees.
                page.setPivotX(page.getWidth() * 0.5f * (1 - position));
                page.setPivotY(page.getHeight());
                page.setRotation(MAX_ROTATE * position);
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setRotation(MAX_ROTATE);
            page.setPivotX(0);
            page.setPivotY(page.getHeight());
        }
    }
}
