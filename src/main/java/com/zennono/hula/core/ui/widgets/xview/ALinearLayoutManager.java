package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * LinearLayoutManager for lists whose data changes all the time (e.g. a live room). When a
 * change and its notify call fall out of step, RecyclerView throws during layout; that layout pass
 * is dropped instead of crashing, and the next notify lays the list out again.
 */
public class ALinearLayoutManager extends LinearLayoutManager {

    public ALinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("ALinearLayoutManager", "layout skipped", e);
        }
    }
}
