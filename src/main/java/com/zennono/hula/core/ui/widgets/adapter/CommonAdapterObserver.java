package com.zennono.hula.core.ui.widgets.adapter;

import android.database.DataSetObserver;
import android.view.ViewGroup;

import com.zennono.hula.core.R;

/**
 * Keeps a layout's children in step with a CommonAdapter: one child per item, surplus children
 * removed from the end, missing ones created by the adapter, then every child bound again.
 */
public class CommonAdapterObserver extends DataSetObserver {

    private final ViewGroup mLayout;
    private final CommonAdapter mAdapter;

    public CommonAdapterObserver(ViewGroup layout, CommonAdapter adapter) {
        mLayout = layout;
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged() {
        int count = mAdapter.getCount();
        int views = mLayout.getChildCount();
        if (views > count) {
            mLayout.removeViews(count, views - count);
        }
        for (int i = views; i < count; i++) {
            mLayout.addView(mAdapter.onCreateViewHolder(mLayout).mItemView);
        }
        for (int i = 0; i < count; i++) {
            mAdapter.onBindViewHolder((CommonViewHolder) mLayout.getChildAt(i).getTag(R.id.view_holder), i);
        }
    }
}
