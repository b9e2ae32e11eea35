package com.zennono.hula.core.ui.widgets.circulator;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Alpha is 1 at position 0, falls linearly to MIN_ALPHA at ±1, and stays there beyond. E.g.
 * position -0.5 gives 0.5 + 0.5 × 0.5 = 0.75.
 */
public class AlphaTransformer implements ViewPager.PageTransformer {

     private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {

         if (position < -1) { // [-Infinity,-1)
             // This page is way off-screen to the left.
             page.setAlpha(MIN_ALPHA);
         } else if (position <= 1) { // [-1,1]
             if (position < 0) {//[-1,0)
                 //  透明度从0.5~1
                 page.setAlpha(MIN_ALPHA + (position + 1) * (1 - MIN_ALPHA));
             } else {//[0,1]
                 //透明度从1~0.5
                 page.setAlpha(MIN_ALPHA + (1 - position) * (1 - MIN_ALPHA));
             }
         } else { // (1,+Infinity]
             // This page is way off-screen to the right.
             page.setAlpha(MIN_ALPHA);
         }
    }
}
