/*
 * Supplies a blank load-more footer for SmartRefreshLayout: a bare InternalAbstract view, built
 * with no attributes or style, that acts as its own view and stays fixed behind the content.
 * XSwipeLayout installs it through setIXFooter, which gives it a height of 1 and a transparent
 * primary colour. Every lifecycle callback is forwarded unchanged to InternalAbstract, so the
 * footer adds no drawing or animation of its own.
 */
package com.zennono.hula.core.ui.widgets.swipe2;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

/**
 * <pre>
 *   desc  : 加载更多没有再加载的布局
 * <pre/>
 */
public class IXFooterView extends InternalAbstract implements RefreshFooter {

    /**
     * Protected, so outside this package only subclasses can create one; XSwipeLayout reaches it
     * because it shares the package.
     */
    protected IXFooterView(Context context) {
        super(context, null, 0);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // FixedBehind keeps the footer still behind the content instead of moving it with the
        // drag.
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returning false tells the layout this footer did not take up the no-more-data flag.
        return false;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    //<editor-fold desc="将InternalAbstract中的方法暴露出来">
    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
        // Each override below only delegates to InternalAbstract, so the footer reacts to layout
        // events exactly as the base class does.
        super.onInitialized(kernel, height, extendHeight);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int extendHeight) {
        super.onReleased(layout, height, extendHeight);
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        super.onStartAnimator(layout, height, extendHeight);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // The base class's value is returned unchanged; the layout reads it as the time the finish
        // step takes.
        return super.onFinish(layout, success);
    }
    //</editor-fold>
}
