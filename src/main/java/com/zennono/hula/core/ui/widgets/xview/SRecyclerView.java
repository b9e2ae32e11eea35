/*
 * A MRecyclerView that, on each touch event it dispatches, looks up the view pager with id
 * main_view_pager in the host activity. It asks that pager not to intercept, so its own children
 * keep receiving the gesture.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zennono.hula.core.R;

/**
 * @Desc : 侧滑容器RecyclerView
 */
public class SRecyclerView extends MRecyclerView {
    public SRecyclerView(Context context) {
        super(context);
    }

    public SRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The context is cast to Activity, so this view must be created with an Activity context.
        // The lookup repeats for every event.
        ViewPager pager = (ViewPager) ((Activity) getContext()).findViewById(
                R.id.main_view_pager);
        // When the layout has no such pager, the event is dispatched as usual.
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(e);
    }
}
