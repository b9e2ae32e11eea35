// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.1, not served).
// Pull-down refresh is android's SwipeRefreshLayout with its spinner. Pulling up at the end of the
// content, or (auto load-more) scrolling a RecyclerView content down to its end, starts a
// load-more; the footer only gets the state callbacks and is not drawn. Bounce, over-scroll drag
// and the scroll/follow options on finish are visual only and have no effect here.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout, RefreshKernel {

    private RefreshState mState = RefreshState.None;
    // Qualified: inside this class the plain name is SwipeRefreshLayout's own listener.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshFooter mFooter;
    private int mFooterHeight;
    private final int mTouchSlop;
    private float mDownY;

    /**
     * Auto load-more: the list was scrolled down to its end.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mEnableAutoLoadMore && dy > 0 && isAtEnd()) {
                startLoadMore();
            }
        }
    };

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore;
    private boolean mEnableAutoLoadMore = true;
    private boolean mPureScrollMode;
    private boolean mNoMoreData;
    private boolean mDisableContentWhenRefresh;
    private boolean mDisableContentWhenLoading;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(() -> startRefresh());
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * First id: the spinner's background colour; second (optional): its arrow colour, else one
     * that stands out from the background.
     */
    public void setPrimaryColorsId(int... colorIds) {
        int back = ContextCompat.getColor(getContext(), colorIds[0]);
        setProgressBackgroundColorSchemeColor(back);
        setColorSchemeColors(colorIds.length > 1 ? ContextCompat.getColor(getContext(), colorIds[1])
                : Color.alpha(back) < 0x80 ? Color.DKGRAY : Color.WHITE);
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
    }

    /**
     * Pure scroll mode only bounces: no refresh and no load-more.
     */
    public void setEnablePureScrollMode(boolean enabled) {
        mPureScrollMode = enabled;
    }

    public void setEnableOverScrollBounce(boolean enabled) {
    }

    public void setEnableOverScrollDrag(boolean enabled) {
    }

    public void setEnableScrollContentWhenLoaded(boolean enabled) {
    }

    public void setEnableFooterFollowWhenLoadFinished(boolean enabled) {
    }

    public void setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
    }

    public void setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
    }

    /**
     * While set, load-more is not started.
     */
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) {
            mFooter.setNoMoreData(noMoreData);
        }
    }

    public void setRefreshFooter(RefreshFooter footer) {
        mFooter = footer;
        mFooter.onInitialized(this, mFooterHeight, 0);
    }

    /**
     * @param heightDp footer height in dp
     */
    public void setFooterHeight(float heightDp) {
        mFooterHeight = (int) (heightDp * getResources().getDisplayMetrics().density + 0.5f);
        if (mFooter != null) {
            mFooter.onInitialized(this, mFooterHeight, 0);
        }
    }

    public void finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            setRefreshing(false);
            setState(RefreshState.None);
        }
    }

    public void finishLoadMore() {
        if (mState == RefreshState.Loading) {
            if (mFooter != null) {
                mFooter.onFinish(this, true);
            }
            setState(RefreshState.None);
        }
    }

    /**
     * SwipeRefreshLayout's pull was released past the trigger (told once by the release and once
     * by the spinner).
     */
    private void startRefresh() {
        if (mState != RefreshState.None) {
            return;
        }
        setState(RefreshState.Refreshing);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    /**
     * The pull-down is refused while refresh is off or another action runs.
     */
    @Override
    public boolean canChildScrollUp() {
        return !mEnableRefresh || mPureScrollMode || mState == RefreshState.Loading || super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((mDisableContentWhenRefresh && mState == RefreshState.Refreshing)
                || (mDisableContentWhenLoading && mState == RefreshState.Loading)) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pulled up by more than a touch slop while the content is at its end.
                if (mDownY - ev.getY() > mTouchSlop && isAtEnd()) {
                    startLoadMore();
                }
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // A pull-down released past the trigger starts the spinner at once; the refresh starts
        // here rather than when the spinner's move animation ends.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isRefreshing()) {
            startRefresh();
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContent() instanceof RecyclerView) {
            ((RecyclerView) getContent()).addOnScrollListener(mScrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getContent() instanceof RecyclerView) {
            ((RecyclerView) getContent()).removeOnScrollListener(mScrollListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * SwipeRefreshLayout adds its spinner as the first child, so the content is the last one.
     */
    private View getContent() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private boolean isAtEnd() {
        View content = getContent();
        return content != null && !content.canScrollVertically(1);
    }

    private void startLoadMore() {
        if (!mEnableLoadMore || mPureScrollMode || mNoMoreData || mState != RefreshState.None) {
            return;
        }
        if (mFooter != null) {
            mFooter.onReleased(this, mFooterHeight, 0);
            mFooter.onStartAnimator(this, mFooterHeight, 0);
        }
        setState(RefreshState.Loading);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        mState = state;
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
    }
}
