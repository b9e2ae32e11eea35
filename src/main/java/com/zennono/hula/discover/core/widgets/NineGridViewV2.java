package com.zennono.hula.discover.core.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.PhotoGridAdapter;

// 九宫格布局: up to 9 square cells, 3 a row, in a box of the given width
public class NineGridViewV2 extends FrameLayout {

    private int mSpacing = 4;
    private int mCellSize;
    private PhotoGridAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public NineGridViewV2(Context context) {
        super(context);
    }

    public NineGridViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewSize(int viewSize) {
        mCellSize = (viewSize - 2 * mSpacing) / 3;
    }

    public void setAdapter(PhotoGridAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        refresh();
    }

    /** One child per item, made by the adapter, placed by its index, bound again on each change. */
    private void refresh() {
        int count = mAdapter.getCount();
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
        for (int i = getChildCount(); i < count; i++) {
            addView(mAdapter.onCreateViewHolder(this).mItemView);
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams params = new LayoutParams(mCellSize, mCellSize);
            params.topMargin = i / 3 * (mCellSize + mSpacing);
            params.setMarginStart(i % 3 * (mCellSize + mSpacing));
            child.setLayoutParams(params);
            mAdapter.onBindViewHolder((PhotoGridAdapter.PhotoViewHolder) child.getTag(R.id.view_holder), i);
        }
        setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }
}
