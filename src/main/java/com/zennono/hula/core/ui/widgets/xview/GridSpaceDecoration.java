/*
 * Gives every item the same space on all four sides. Neighbours each add their own space, so with
 * 8 px two items sit 16 px apart, while the list's outer edge gets only 8.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @Desc : 创建网格布局显示 间距处理
 */
public class GridSpaceDecoration  extends RecyclerView.ItemDecoration{

    private int mSpace;

    public GridSpaceDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = mSpace;
        outRect.bottom = mSpace;
        outRect.right = mSpace;
        outRect.top = mSpace;
    }
}
