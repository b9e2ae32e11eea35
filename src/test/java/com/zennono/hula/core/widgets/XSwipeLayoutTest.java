package com.zennono.hula.core.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XSwipeLayoutTest {

    private XSwipeLayout mLayout;
    private int mRefreshes;
    private int mLoads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mLayout = new XSwipeLayout(activity);
        mLayout.addView(new RecyclerView(activity));
        activity.setContentView(mLayout, new ViewGroup.LayoutParams(-1, -1));
        mLayout.setRefreshListener(() -> mRefreshes++);
        mLayout.setLoadMoreListener(() -> mLoads++);
    }

    /** Pulling down refreshes once until stopRefresh, and not once refresh is turned off. */
    @Test
    public void pullDownRefreshesOnceUntilStopped() {
        drag(100, 600);
        drag(100, 600);
        assertEquals(1, mRefreshes);

        mLayout.stopRefresh();
        mLayout.setRefreshEnabled(false);
        drag(100, 600);
        assertEquals(1, mRefreshes);
    }

    /** Pulling up at the end of the list loads once until stopLoadMore, and only when turned on. */
    @Test
    public void pullUpLoadsOnceUntilStopped() {
        drag(400, 200);
        assertEquals(0, mLoads);

        mLayout.setLoadMoreEnabled(true);
        drag(400, 200);
        drag(400, 200);
        assertEquals(1, mLoads);

        mLayout.stopLoadMore();
        drag(400, 200);
        assertEquals(2, mLoads);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        mLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        mLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        mLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 50, toY, 0));
        mLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
