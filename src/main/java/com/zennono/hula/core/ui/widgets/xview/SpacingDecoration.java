package com.zennono.hula.core.ui.widgets.xview;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gap between the items of a linear list. orientation: 0 horizontal, 1 vertical (as
 * RecyclerView.HORIZONTAL/VERTICAL). The gap goes before every item but the first; startEdge also
 * puts one before the first item and endEdge one after the last. Horizontal gaps follow the
 * layout direction, so they sit on the right in right-to-left lists.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;
    private final int mOrientation;
    private final boolean mStartEdge;
    private final boolean mEndEdge;

    public SpacingDecoration(int spacing, int orientation) {
        this(spacing, orientation, false, false);
    }

    public SpacingDecoration(int spacing, int orientation, boolean startEdge, boolean endEdge) {
        mSpacing = spacing;
        mOrientation = orientation;
        mStartEdge = startEdge;
        mEndEdge = endEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int before = position > 0 || mStartEdge ? mSpacing : 0;
        int after = mEndEdge && position == state.getItemCount() - 1 ? mSpacing : 0;
        if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else if (ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            outRect.set(after, 0, before, 0);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }
}
