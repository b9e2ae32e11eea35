/*
 * Turns a ViewPager into an endless carousel that advances on its own. start builds mCount + 2
 * page holders from CirculatorAdapter. Page 0 and the last page are extra copies around the real
 * items, and when scrolling reaches either copy, onPageScrolled jumps without animation to another
 * page. A Handler runnable moves one page every 6 s while the state is RUNNING. The states go
 * DEFAULT → start → RUNNING, pausePlay → PAUSE, resetPlay → RUNNING again, and stopPlay → DEFAULT,
 * which also empties the pages.
 */
package com.zennono.hula.core.ui.widgets.circulator;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewCirculator implements ViewPager.OnPageChangeListener {

    private static final int  STATE_DEFAULT = 0;
    private static final int  STATE_RUNNING = 1;
    private static final int  STATE_PAUSE   = 2;
    private static final long DURATION      = 6000;

    private int                    mState        = STATE_DEFAULT;
    private boolean                mScrolling    = false;
    private int                    mCount;
    private int                    mPosition;
    private Handler                mHandler;
    private ViewPager              mPager;
    private ViewAdapter            mViewAdapter;
    private List<CViewHolder>      mViewList;
    private CirculatorAdapter      mAdapter;
    // 轮播任务
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (mState == STATE_RUNNING) {
                if (!mScrolling) {
                    mPager.setCurrentItem(mPosition + 1);
                }
                startPlay();
            }
        }
    };

    /**
     * new Handler() binds to the Looper of the constructing thread, so the runnable and the pager
     * calls run on that thread.
     */
    public ViewCirculator(ViewPager pager, CirculatorAdapter adapter) {
        mPager = pager;
        mAdapter = adapter;
        mViewList = new ArrayList<>();
        mHandler = new Handler();
        initAdapter();
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        mPager.setPageTransformer(true, transformer);
    }

    private void initAdapter() {
        mViewAdapter = new ViewAdapter();
        mPager.setAdapter(mViewAdapter);
        // Keeps two pages on each side of the current page attached instead of destroying them.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(this);
    }

    public void start() {
        // Runs only from DEFAULT. To reload data, call stopPlay().start(), which is why stopPlay
        // returns this. An empty adapter leaves the state at DEFAULT.
        if (mState == STATE_DEFAULT && mAdapter != null) {
            stopPlay();
            mCount = mAdapter.getCount();
            if (mCount > 0) {
                mViewList.clear();
                // Example with 3 items: 5 pages, bound by instantiateItem as [item 2, item 0, item
                // 1, item 2, item 0].
                int size = mCount + 2;
                for (int index = 0; index < size; index++) {
                    mViewList.add(mAdapter.onCreateView(mPager));
                }
                mViewAdapter.notifyDataSetChanged();
                mPager.setCurrentItem(1);
                // Sets mPosition to 1 directly, so the wrap checks in onPageScrolled start from a
                // known page.
                onPageSelected(1);
                startPlay();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Wrapping and item callbacks only run when the source has more than one item.
        if (mViewList.size() > 2 && mAdapter.getCount() > 1) {
            // position here is the leftmost visible page. The jump is skipped when mPosition
            // already equals the target, so repeated scroll callbacks during the same gesture
            // don't repeat it.
            if (position == 0) {
                if (mPosition != mViewList.size() - 1) {
                    mPager.setCurrentItem(mViewList.size() - 1, false);
                    mAdapter.onPageSelected(mViewList.size() - 3, positionOffset);
                }
            } else if (position == mViewList.size() - 1) {
                if (mPosition != 1) {
                    mPager.setCurrentItem(1, false);
                    mAdapter.onPageSelected(0, positionOffset);
                }
            } else {
                // Page indices are one ahead of item indices. Example: page 2 at offset 0.3
                // reports onPageSelected(1, 0.3).
                mAdapter.onPageSelected(position - 1, positionOffset);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // True during both dragging and settling, so the runnable won't call setCurrentItem in the
        // middle of a gesture.
        mScrolling = state != ViewPager.SCROLL_STATE_IDLE;
    }

    private void startPlay() {
        mState = STATE_RUNNING;
        // Removing first keeps at most one pending tick.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, DURATION);
    }

    public void pausePlay() {
        if (mState == STATE_RUNNING) {
            mState = STATE_PAUSE;
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Only acts from PAUSE. It goes back to page 1, the first real item, and restarts the 6 s
     * countdown from zero.
     */
    public void resetPlay() {
        if (mState == STATE_PAUSE) {
            mHandler.removeCallbacks(mRunnable);
            mPager.setCurrentItem(1);
            startPlay();
        }
    }

    public ViewCirculator stopPlay() {
        if (mState != STATE_DEFAULT) {
            mState = STATE_DEFAULT;
            // 停止轮播任务
            mHandler.removeCallbacks(mRunnable);
            // Together with POSITION_NONE, this empties the pager. Holders are rebuilt only by
            // start.
            mViewList.clear();
            mViewAdapter.notifyDataSetChanged();
        }
        return this;
    }

    private class ViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Maps the page to an item index. With mCount 3: page 0 → 2, page 4 → 0, page 2 → 1. The
         * returned view is also the key, which is why isViewFromObject compares by identity.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            CViewHolder viewHolder = mViewList.get(position);
            View view = viewHolder.getContentView();
            if (position == 0) {
                position = mCount - 1;
            } else if (position == mViewList.size() - 1) {
                position = 0;
            } else {
                position = position - 1;
            }
            mAdapter.onBindView(viewHolder, position);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all pages,
            // so each one is bound again.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
