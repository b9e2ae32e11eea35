/*
 * Wraps another PagerAdapter and mirrors every page index when the default locale lays out right
 * to left, so the pager's physical index 0 is the wrapped adapter's last page. Calls that take a
 * position convert it with count - position - 1 before delegating, and the other calls pass
 * straight through. A DataSetObserver on the wrapped adapter forwards its changes to this
 * wrapper's base-class notification. The direction is read from Locale.getDefault() on each call,
 * not from any view.
 */
package com.zennono.hula.core.ui.widgets.pager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class RtlPagerAdapter extends PagerAdapter {

    private final PagerAdapter mAdapter;

    /**
     * Package-private, as it is built by RtlViewPager.setAdapter; the observer registered here
     * ties the wrapped adapter's change notifications to internalNotifyDataSetChanged.
     */
    RtlPagerAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new AdapterObserver(this));
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        mAdapter.startUpdate(container);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 5 pages in RTL, position 0 maps to 4 and 4 maps to 0, while in LTR the position is
        // unchanged; the deprecated View overloads and the title and width lookups use the same
        // mapping.
        int pos = isRtl() ? getCount() - position - 1 : position;
        return mAdapter.instantiateItem(container, pos);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int pos = isRtl() ? getCount() - position - 1 : position;
        mAdapter.destroyItem(container, pos, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        int pos = isRtl() ? getCount() - position - 1 : position;
        mAdapter.setPrimaryItem(container, pos, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mAdapter.finishUpdate(container);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startUpdate(View container) {
        mAdapter.startUpdate(container);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(View container, int position) {
        int pos = isRtl() ? getCount() - position - 1 : position;
        return mAdapter.instantiateItem(container, pos);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void destroyItem(View container, int position, Object object) {
        int pos = isRtl() ? getCount() - position - 1 : position;
        mAdapter.destroyItem(container, pos, object);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        int pos = isRtl() ? getCount() - position - 1 : position;
        mAdapter.setPrimaryItem(container, pos, object);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void finishUpdate(View container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return mAdapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        mAdapter.restoreState(state, loader);
    }

    @Override
    public int getItemPosition(Object object) {
        // The wrapped result is a logical index, so in RTL a real index is mirrored, e.g. 1 of 4
        // pages becomes 2; POSITION_UNCHANGED also becomes POSITION_NONE there, so after a change
        // in RTL every page is dropped and re-created.
        int position = mAdapter.getItemPosition(object);
        if (isRtl()) {
            if (position != POSITION_UNCHANGED && position != POSITION_NONE) {
                position = getCount() - position - 1;
            } else {
                position = POSITION_NONE;
            }
        }
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Goes to the wrapped adapter, whose AdapterObserver then calls
        // internalNotifyDataSetChanged, so this wrapper is notified through that path.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach to the wrapped adapter, not to this wrapper, so they hear of changes
        // directly from it.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int pos = isRtl() ? getCount() - position - 1 : position;
        return mAdapter.getPageTitle(pos);
    }

    @Override
    public float getPageWidth(int position) {
        int pos = isRtl() ? getCount() - position - 1 : position;
        return mAdapter.getPageWidth(pos);
    }

    private void internalNotifyDataSetChanged() {
        // Runs the base PagerAdapter notification for this wrapper; calling
        // this.notifyDataSetChanged here would instead delegate back to the wrapped adapter and
        // come round through the observer again.
        super.notifyDataSetChanged();
    }

    /**
     * Holds an explicit reference to the wrapper and handles onInvalidated exactly like onChanged.
     */
    private static class AdapterObserver extends DataSetObserver {

        private final RtlPagerAdapter mAdapter;

        private AdapterObserver(RtlPagerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onChanged() {
            if (mAdapter != null) {
                mAdapter.internalNotifyDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    }
}
