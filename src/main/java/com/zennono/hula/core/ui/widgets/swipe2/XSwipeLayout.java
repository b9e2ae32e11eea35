/*
 * Wraps SmartRefreshLayout in a simpler API: each constructor registers the layout itself as the
 * library's refresh and load-more listener and sets a default primary colour, and those callbacks
 * are then relayed to the XSwipeRefreshListener and XSwipeLoadMoreListener fields. Callers set
 * those listeners, switch features through methods that each forward to one or two library
 * setters, and call stopRefresh or stopLoadMore when their work ends so the layout leaves the
 * refreshing or loading state. setIXFooter swaps in the blank IXFooterView.
 */
package com.zennono.hula.core.ui.widgets.swipe2;

import android.content.Context;
import android.util.AttributeSet;

import com.zennono.hula.core.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class XSwipeLayout extends SmartRefreshLayout implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Stays null until setRefreshListener is called; onRefresh skips the relay while it is null.
     */
    private XSwipeRefreshListener mRefreshListener;

    private XSwipeLoadMoreListener mLoadMoreListener;

    public XSwipeLayout(Context context) {
        super(context);
        init();
    }

    public XSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs in every constructor; registering this object with the library is what routes its
     * callbacks to the X listeners, so replacing it through the library setters would bypass them.
     */
    private void init() {
        super.setOnRefreshListener(this);
        super.setOnLoadMoreListener(this);
        super.setPrimaryColorsId(R.color.colorDark);
    }

    /**
     * The arguments are colour resource ids, not colour values, because they go to
     * setPrimaryColorsId.
     */
    public void setThemeColor(int... colors) {
        super.setPrimaryColorsId(colors);
    }

    //<editor-fold desc="开放API" >
    public void setRefreshListener(XSwipeRefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

    public void setLoadMoreListener(XSwipeLoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    /**
     * 开启下拉刷新
     */
    public void setRefreshEnabled(boolean isEnabled) {
        super.setEnableRefresh(isEnabled);
    }

    /**
     * 开启加载更多
     */
    public void setLoadMoreEnabled(boolean isEnabled) {
        super.setEnableLoadMore(isEnabled);
    }
    /**
     * 开启回弹
     */
    public void setOverScrollEnabled(boolean isEnabled) {
        super.setEnableOverScrollBounce(isEnabled);
    }
    /**
     * 开启越界拖动
     * 通俗来说就是当 内容没有填充满控件时 还能否拖动
     */
    public void setOverScrollDragEnabled(boolean isEnabled) {
        super.setEnableOverScrollDrag(isEnabled);
    }
    /**
     * 开启纯滚动模式
     */
    public void setPureModeEnabled(boolean isEnable) {
        super.setEnablePureScrollMode(isEnable);
    }
    /**
     * 设置是否开启自动加载
     */
    public void setAutoLoadMoreEnabled(boolean isEnabled) {
        super.setEnableAutoLoadMore(isEnabled);
    }
    /**
     * 是否在加载完成时滚动列表显示新的内容
     */
    public void setScrollContentOnLoaded(boolean isEnable) {
        super.setEnableScrollContentWhenLoaded(isEnable);
    }
    /**
     * 是否在加载完成/失败 后 弹回时 跟随 列表的高度变化而变化 （数据瞬间填充进来 ，列表高度将会改变）
     */
    public void setFollowContentOnFinished(boolean isEnable) {
        super.setEnableFooterFollowWhenLoadFinished(isEnable);
    }
    /**
     * 是否在刷新加载时禁止列表的操作
     */
    public void setLockContentOnSwiping(boolean isEnable) {
        // One flag drives both setters, so the content is locked during refresh and during loading
        // alike.
        super.setDisableContentWhenRefresh(isEnable);
        super.setDisableContentWhenLoading(isEnable);
    }
    /**
     * 是否为最后页面标记
     */
    public void setLastFlag(boolean isLastFlag) {
        // Maps the last-page flag onto the library's no-more-data state.
        super.setNoMoreData(isLastFlag);
    }

    /**
     * 设置IX Footer
     */
    public void setIXFooter() {
        // The footer is set before its height is changed, and the transparent colour replaces the
        // default colour set in init.
        super.setRefreshFooter(new IXFooterView(getContext()));
        super.setFooterHeight(1f);
        super.setPrimaryColorsId(R.color.transparent);
    }

    public void stopRefresh() {
        super.finishRefresh();
    }

    public void stopLoadMore() {
        super.finishLoadMore();
    }
    //</editor-fold>

    //<editor-fold desc="内部封装">

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The library calls this when a pull-to-refresh starts; without a listener the refresh
        // stays open until stopRefresh is called.
        if (mRefreshListener != null) {
            mRefreshListener.onSwipeRefresh();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onSwipeLoadMore();
        }
    }

    //</editor-fold>
}
