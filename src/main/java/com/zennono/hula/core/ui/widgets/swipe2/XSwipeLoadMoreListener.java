package com.zennono.hula.core.ui.widgets.swipe2;

/**
 * Called by XSwipeLayout when the list is pulled up, or scrolled to its end, to load the next page.
 */
public interface XSwipeLoadMoreListener {
    void onSwipeLoadMore();
}
