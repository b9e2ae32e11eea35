/*
 * Keeps an activity's content above the soft keyboard by resizing it to the visible window area.
 * bind() adds a global-layout listener to the first child of the content frame. On each layout
 * pass the visible frame height is measured, and when it changes the view's height becomes that
 * height plus the status bar height.
 */
package com.zennono.hula.core.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennono.hula.core.utils.ScreenUtils;

/**
 * @desc : 防遮挡键盘布局
 */

public class ViewLayout {
    private View mView;
    private Rect mRect = new Rect();
    private ViewGroup.LayoutParams mParams;
    private int mHeight, mStatus;


    public static void bind(Activity activity) {
        // The instance is not stored here; the listener added in the constructor keeps it
        // reachable.
        new ViewLayout(activity);
    }

    /**
     * Needs the content frame to have a first child; the status bar height is read once here and
     * reused.
     */
    private ViewLayout(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mView = content.getChildAt(0);
        mParams = mView.getLayoutParams();
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this::resetHeight);
        mStatus = ScreenUtils.getStatusBarHeight(activity);
    }

    private void resetHeight() {
        int realHeight = getHeight();
        if (realHeight != mHeight) {
            // Example: a visible frame of 1200 px and a 60 px status bar give a height of 1260.
            // Comparing with mHeight first keeps requestLayout, which starts another layout pass,
            // from running when nothing changed.
            mParams.height = mStatus + realHeight;
            mView.requestLayout();
            mHeight = realHeight;
        }
    }

    private int getHeight() {
        mView.getWindowVisibleDisplayFrame(mRect);
        // The visible frame shrinks while the keyboard covers part of the window, and this height
        // drops with it.
        return (mRect.bottom - mRect.top);
    }

}
