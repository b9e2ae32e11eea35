package com.zennono.hula.core.ui.widgets.circulator;

import android.support.v4.view.ViewPager;

/**
 * Source of the pages of a ViewCirculator. Positions passed in are item indexes (the carousel's
 * mirror slots already mapped back).
 */
public interface CirculatorAdapter<VH extends CViewHolder> {

    int getCount();

    /**
     * Called once per pager slot, so it must return a new holder each time.
     */
    VH onCreateView(ViewPager container);

    void onBindView(VH holder, int position);

    /**
     * The item now shown, while the pager scrolls (offset 0..1 towards the next item).
     */
    void onPageSelected(int position, float positionOffset);
}
