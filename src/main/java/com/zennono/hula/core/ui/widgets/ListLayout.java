/*
 * A LinearLayout that lays its children out as equal slots along its orientation, separated by a
 * fixed gap. The slot count and gap are read from the ListLayout attributes. addView gives each
 * child weight 1 and a leading margin except the first, and onMeasure sizes the cross axis so each
 * slot is square.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zennono.hula.core.R;

public class ListLayout extends LinearLayout {

    private int mItemSize;
    private int mItemSpace;
    private int mItemCount;

    public ListLayout(Context context) {
        super(context);
        init(null);
    }

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ListLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ListLayout);
        mItemCount = a.getInt(R.styleable.ListLayout_itemCount, 0);
        mItemSpace = (int) a.getDimension(R.styleable.ListLayout_itemSpace, 0);
        a.recycle();
    }

    @Override
    public void addView(View child) {
        // Only children after the first get the gap, so n children produce n - 1 gaps.
        int margin = getChildCount() == 0 ? 0 : mItemSpace;

        // The single-argument addView replaces the child's own params with an equal weight along
        // the orientation and MATCH_PARENT across it.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1f);

        if (getOrientation() == LinearLayout.HORIZONTAL) {
            // A zero size along the orientation, combined with weight 1, lets LinearLayout split
            // the free space evenly.
            params.width = 0;
            params.setMarginStart(margin);
        } else {
            params.height = 0;
            params.topMargin = margin;
        }

        addView(child, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            float width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 320 px, itemSpace 10 and itemCount 3 gives (320 - 20) / 3 =
            // 100, and the height is forced to exactly 100 px.
            mItemSize = (int) ((width - mItemSpace * (mItemCount - 1)) / mItemCount);
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(mItemSize, MeasureSpec.EXACTLY));
        } else {
            float height = MeasureSpec.getSize(heightMeasureSpec);
            // Vertically, the same arithmetic runs on the height and fixes the width instead.
            mItemSize = (int) ((height - mItemSpace * (mItemCount - 1)) / mItemCount);
            super.onMeasure(MeasureSpec.makeMeasureSpec(mItemSize, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }
}
