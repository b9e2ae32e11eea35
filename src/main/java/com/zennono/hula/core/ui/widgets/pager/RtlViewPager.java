/*
 * A ViewPager that keeps page indices in reading order when the default locale is right to left.
 * setAdapter wraps the given adapter in RtlPagerAdapter and getAdapter unwraps it, so callers see
 * logical positions while the base pager works on mirrored physical ones. The current-item getter
 * and setters convert with count - index - 1. Page-change events pass through one internal
 * listener that converts them before fanning out to the listeners held in mListeners.
 */
package com.zennono.hula.core.ui.widgets.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RtlViewPager extends ViewPager {

    /**
     * Listeners added through the public methods are kept here rather than on the base pager, so
     * they only ever receive converted positions.
     */
    private List<OnPageChangeListener> mListeners = new ArrayList<>();

    public RtlViewPager(Context context) {
        super(context);
        super.addOnPageChangeListener(new OnPageChangeListenerAdapter());
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListenerAdapter());
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);

        // When the layout direction changes, the adapter is told its data changed and the logical
        // current item is set again, so the pager moves to the physical page that now matches it.
        PagerAdapter adapter = super.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            setCurrentItem(getCurrentItem());
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter != null ? new RtlPagerAdapter(adapter) : adapter);
        // Shows the logical first page: in RTL with 4 pages this selects physical page 3.
        setCurrentItem(0);
    }

    @Override
    public PagerAdapter getAdapter() {
        // The cast holds because setAdapter only ever hands the base class an RtlPagerAdapter or
        // null.
        RtlPagerAdapter adapter = (RtlPagerAdapter) super.getAdapter();
        return adapter == null ? null : adapter.getAdapter();
    }

    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public int getCurrentItem() {
        int position = super.getCurrentItem();
        PagerAdapter adapter = super.getAdapter();
        return adapter != null && isRtl() ? adapter.getCount() - position - 1 : position;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PagerAdapter adapter = super.getAdapter();
        int position = adapter != null && isRtl() ? adapter.getCount() - item - 1 : item;
        super.setCurrentItem(position, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        PagerAdapter adapter = super.getAdapter();
        int position = adapter != null && isRtl() ? adapter.getCount() - item - 1 : item;
        super.setCurrentItem(position);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        mListeners.clear();
    }

    public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int width = getWidth();
            PagerAdapter adapter = RtlViewPager.super.getAdapter();
            if (isRtl() && adapter != null) {
                // Mirror the scroll position and offsets for right-to-left layouts.
                int count = adapter.getCount();
                // Trace with width 1000, full-width pages, count 3, physical position 0 and 300 px
                // offset: shift is 300, the loop moves to position 1 with shift -700, so listeners
                // get position 1, 700 px and offset 0.7. With a zero offset the loop is skipped
                // and position becomes count - 1.
                int shift = (int) ((1.0F - adapter.getPageWidth(position)) * width);
                shift += positionOffsetPixels;
                while (position < count && shift > 0) {
                    position++;
                    shift -= (int) (adapter.getPageWidth(position) * width);
                }
                position = count - position - 1;
                positionOffsetPixels = -shift;
                positionOffset = positionOffsetPixels / (width * adapter.getPageWidth(position));
            }
            // A copy is iterated so that a listener may add or remove listeners during the
            // callback.
            for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            PagerAdapter adapter = RtlViewPager.super.getAdapter();
            position = isRtl() && adapter != null ? adapter.getCount() - position - 1 : position;
            for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }
}
