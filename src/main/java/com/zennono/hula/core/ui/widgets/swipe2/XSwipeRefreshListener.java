package com.zennono.hula.core.ui.widgets.swipe2;

/**
 * Called by XSwipeLayout when the list is pulled down to refresh.
 */
public interface XSwipeRefreshListener {
    void onSwipeRefresh();
}
