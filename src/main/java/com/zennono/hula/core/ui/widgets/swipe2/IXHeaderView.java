/*
 * Provides a minimal pull-to-refresh header for SmartRefreshLayout: an InternalAbstract view built
 * with no attributes or style that returns itself as its view and stays fixed behind the content.
 * It mirrors IXFooterView, but its constructor is public, so any caller can build one and hand it
 * to the layout. Every lifecycle callback forwards unchanged to InternalAbstract.
 */
package com.zennono.hula.core.ui.widgets.swipe2;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

/**
 * <pre>
 *   desc  : 刷新头部布局
 * <pre/>
 */
public class IXHeaderView extends InternalAbstract implements RefreshHeader {

    /**
     * A null AttributeSet and style 0 mean no XML attributes or theme style are applied to the
     * header.
     */
    public IXHeaderView(Context context) {
        super(context, null, 0);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // With FixedBehind the header stays in place while the content slides down to uncover it.
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal dragging is declined, so the header responds only to vertical pulls.
        return false;
    }

    //<editor-fold desc="将InternalAbstract中的方法暴露出来">
    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
        // These overrides add nothing beyond calling InternalAbstract, so header behaviour during
        // drag, release and finish is the base class's.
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
        return super.onFinish(layout, success);
    }
    //</editor-fold>
}
