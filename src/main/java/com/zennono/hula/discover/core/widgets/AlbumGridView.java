/*
 * Lays out up to four album images from an AlbumGridAdapter inside a FrameLayout, placing each
 * child by its width, height, top margin and start margin. The adapter is observed through
 * GridObserver: on each data change it trims or adds children to match the item count, capped at
 * mMaxSize. It recomputes the layout only when that count changes, and it rebinds every shown
 * child each time. setViewSize must be called before data arrives, because every size comes from
 * mViewSize and mHalfSize.
 */
package com.zennono.hula.discover.core.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennono.hula.core.ui.widgets.adapter.CommonViewHolder;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.AlbumGridAdapter;

// 九宫格布局
public class AlbumGridView extends FrameLayout {
    /**
     * Caps how many items are shown; getDataSize ignores any adapter items past the fourth.
     */
    private int mMaxSize = 4;
    /**
     * Gap between neighbouring cells, in the same units as the layout params.
     */
    private int mSpacing = 4;
    private int mViewSize;
    private int mHalfSize;

    private AlbumGridAdapter mAdapter;
    private GridObserver mObserver;

    public AlbumGridView(Context context) {
        super(context);
    }

    public AlbumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AlbumGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Detaches the observer from the previous adapter so that adapter stops rebuilding this grid,
     * then registers a fresh observer. Notifying right after registering lets the new observer
     * build the children from the adapter's current data. Passing null leaves the existing
     * children in place.
     */
    public void setAdapter(AlbumGridAdapter adapter) {
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        mAdapter = adapter;
        if (mAdapter != null) {
            mObserver = new GridObserver();
            mAdapter.registerDataSetObserver(mObserver);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * New sizes only take effect on the next change in item count, since refreshLayout runs only
     * then. Example: 300 gives half cells of (300 - 4) / 2 = 148, so two halves plus the gap fill
     * 300.
     */
    public void setViewSize(int viewSize) {
        mViewSize = viewSize;
        mHalfSize = (mViewSize - mSpacing) / 2;
    }

    // 设置View的宽
    private int getChildWidth(int size, int index) {
        // A single item spans the full width; with two or more items, every cell is half width.
        if (index > 0 || size != 1) {
            return mHalfSize;
        } else {
            return mViewSize;
        }
    }

    // 设置View的高
    private int getChildHeight(int size, int index) {
        // With one to three items the first cell is full height; with four it is half height. The
        // second cell is full height only when there are exactly two items, which makes two tall
        // columns; every later cell is half height.
        if (index == 0) {
            return size < 4 ? mViewSize : mHalfSize;
        } else if (index > 1 || size >= 3) {
            return mHalfSize;
        } else {
            return mViewSize;
        }
    }

    // 设置View的topMargin
    private int getMarginTop(int size, int index) {
        // Cells 0 and 1 sit on the top row; cells 2 and 3 start one half cell plus the gap further
        // down.
        return index < 2 ? 0 : (mHalfSize + mSpacing);
    }

    // 设置View的marginStart
    private int getMarginStart(int size, int index) {
        // Odd cells go in the right column. With three items, cell 2 also goes right, under cell 1
        // and beside a tall cell 0; with four items, cell 2 goes left, giving a 2 x 2 grid.
        if ((index % 2) == 1) {
            return mHalfSize + mSpacing;
        } else if (index != 0 && size == 3) {
            return mHalfSize + mSpacing;
        } else {
            return 0;
        }
    }

    // 重新布局
    private void refreshLayout(int size) {
        for (int i = 0; i < size; i++) {
            View view = getChildAt(i);
            // Children get their params from generateDefaultLayoutParams, and FrameLayout params
            // are margin params, so the cast holds; setLayoutParams then requests a new layout
            // pass.
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            params.width = getChildWidth(size, i);
            params.height = getChildHeight(size, i);
            params.topMargin = getMarginTop(size, i);
            params.setMarginStart(getMarginStart(size, i));
            view.setLayoutParams(params);
        }
    }

    // 刷新数据
    private void refreshData(int size) {
        for (int i = 0; i < size; i++) {
            View view = getChildAt(i);
            // Children with no R.id.view_holder tag are skipped; each of the rest is bound to the
            // item at the same position.
            Object tag = view.getTag(R.id.view_holder);
            if (tag != null) {
                mAdapter.onBindViewHolder(((AlbumGridAdapter.NineGridViewHolder) tag), i);
            }
        }
    }

    // 获取数据源大小
    private int getDataSize() {
        return Math.min(mAdapter.getCount(), mMaxSize);
    }

    private class GridObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            boolean forceUpdate = false;
            int viewsCount = getChildCount();
            int dataSize = getDataSize();

            // Views are removed from the end and added at the end, so existing children keep their
            // holders and positions. Visibility changes only when the count changes, so an empty
            // adapter on a fresh grid leaves visibility as it was.
            if (viewsCount > dataSize) {
                removeViews(dataSize, viewsCount - dataSize);
                forceUpdate = true;
            } else if (viewsCount < dataSize) {
                for (int i = viewsCount; i < dataSize; i++) {
                    CommonViewHolder holder = mAdapter.onCreateViewHolder(AlbumGridView.this);
                    addView(holder.mItemView, generateDefaultLayoutParams());
                }
                forceUpdate = true;
            }

            if (forceUpdate) {
                if (dataSize == 0) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                    refreshLayout(dataSize);
                    refreshData(dataSize);
                }
            } else {
                refreshData(dataSize);
            }
        }
    }
}
