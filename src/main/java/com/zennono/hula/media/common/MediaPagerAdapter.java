/*
 * Base ViewPager adapter where subclasses supply only an item count and a view for each position.
 * The page view itself is the key object that ViewPager tracks, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.zennono.hula.media.common;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class MediaPagerAdapter extends PagerAdapter {

    public abstract int getItemCount();

    public abstract View bindItem(LayoutInflater layoutInflater,
                                  ViewGroup container,
                                  int position);

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each view is tagged with its position so later code can find a page's index from the
        // view.
        View itemView = bindItem(LayoutInflater.from(container.getContext()),
                container, position);
        itemView.setTag(position);
        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
