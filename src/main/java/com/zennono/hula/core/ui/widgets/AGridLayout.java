/*
 * Lays out children as equal square cells in a grid sized from the available width, centering the
 * occupied rows vertically and each row horizontally. onMeasure derives the cell size so that
 * mColumns cells plus the gaps between them fill the width, and sets the height from mRows.
 * onLayout uses the cell size that onMeasure cached to place each child, so a short last row ends
 * up centered. setAdapter attaches a CommonAdapterObserver and fires one change notification so
 * the adapter's data is applied straight away.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.R;
import com.zennono.hula.core.ui.widgets.adapter.CommonAdapter;
import com.zennono.hula.core.ui.widgets.adapter.CommonAdapterObserver;
import com.zennono.hula.core.utils.ScreenUtils;

/**
 * @ClassName AGridLayout
 * @Description 居中排列的网格布局
 */
public class AGridLayout extends ViewGroup {

    /**
     * mColumns drives both passes and is a divisor in each, so it must be non-zero. mRows only
     * affects the measured height. The defaults from the attributes are 5 and 2.
     */
    private int mColumns, mRows;
    private int mPadding;
    /**
     * Written by onMeasure and read by onLayout, so it reflects the latest measured width.
     */
    private int mGridSize;

    public AGridLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public AGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AGridLayout);
        mColumns = typedArray.getInt(R.styleable.AGridLayout_gridColumns,5);
        mRows = typedArray.getInt(R.styleable.AGridLayout_gridRows,2);
        mPadding = typedArray.getDimensionPixelSize(R.styleable.AGridLayout_gridPadding, ScreenUtils.dipToPx(context,10));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1000, 5 columns and 10 px padding give a cell size of (1000 - 40) / 5
        // = 192. Integer division drops any remainder, which ends up split evenly as side margin
        // in onLayout.
        mGridSize = (width - ((mColumns - 1) * mPadding)) / mColumns;
        // The height spec is ignored, so the height is always mRows cells plus their gaps: 2 * 192
        // + 10 = 394 in the example above.
        int height = mRows * mGridSize + (mRows - 1) * mPadding;
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Ceiling division: 7 children in 5 columns give 2 rows. With zero children there are no
        // rows and the loop below places nothing.
        int rows = count / mColumns;
        if (count % mColumns > 0){
            rows += 1;
        }
        int layoutHeight = mGridSize * rows + (rows - 1) * mPadding;
        // With more rows than mRows, layoutHeight exceeds the measured height and topMargin
        // becomes negative, so the block stays centered and spills past both edges.
        int topMargin = (getHeight() - layoutHeight) / 2;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int row = i / mColumns;
            int column = i % mColumns;
            int columnNum = getColumnNum(row);
            // Each row's actual width is columnNum cells plus the gaps between them; half of the
            // leftover space goes on each side. With 7 children in the example above, row 1 holds
            // 2 cells, so rowMargin = (1000 - (202 * 2 - 10)) / 2 = 303.
            int rowMargin = (getWidth() - ((mGridSize + mPadding) * columnNum - mPadding)) / 2;
            int gridLeft = rowMargin + column * (mGridSize + mPadding);
            int gridTop = row * (mGridSize + mPadding) + topMargin;
            child.layout(gridLeft,gridTop,gridLeft + mGridSize,gridTop + mGridSize);
        }
    }

    /**
     * Returns how many children fall in the given row: a full row is capped at mColumns, and the
     * last row gets the remainder.
     */
    private int getColumnNum(int row){
        int count = getChildCount();
        int columnNum = count - (row * mColumns);
        if (columnNum > mColumns){
            columnNum = mColumns;
        }
        return columnNum;
    }

    private CommonAdapter mAdapter;
    private CommonAdapterObserver mObserver;

    public void setAdapter(CommonAdapter adapter){
        // Detaching the observer from the previous adapter stops it from notifying this view after
        // it has been replaced.
        if (mAdapter != null && mObserver != null){
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null){
            mObserver = new CommonAdapterObserver(this,mAdapter);
            mAdapter.registerDataSetObserver(mObserver);
            // Fires at once so the observer acts on data the adapter already holds, not only on
            // later changes.
            mAdapter.notifyDataSetChanged();
        }
    }

}
