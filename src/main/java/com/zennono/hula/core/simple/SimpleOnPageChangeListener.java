package com.zennono.hula.core.simple;

import android.support.v4.view.ViewPager;

/**
 * Page change listener with empty defaults; override only what is needed.
 */
public class SimpleOnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
