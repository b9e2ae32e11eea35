/*
 * Pads every item with one value on the left and right and another on the top and bottom, so
 * adjacent items sit twice each value apart.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @Desc : 创建网格布局显示 间距处理
 */
public class GridSpaceDecoration2 extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0x00;  //水平
    public static final int VERTICAL = 0x01;  //垂直

    private int mHorizontal;  //水平间距
    private int mVertical;  //垂直间距

    public GridSpaceDecoration2(int horizontal, int vertical) {
        this.mHorizontal = horizontal;
        this.mVertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With horizontal 4 and vertical 6, items side by side are 8 apart and stacked items 12
        // apart, while the list's outer edges get 4 and 6.
        outRect.left = mHorizontal;
        outRect.right = mHorizontal;
        outRect.bottom = mVertical;
        outRect.top = mVertical;
    }
}
