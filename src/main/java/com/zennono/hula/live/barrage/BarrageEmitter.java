/*
 * Shows barrages one at a time in a container. post runs each item through BarrageChecker, and
 * accepted items join a FIFO queue. playNext then builds the head item with BarrageBuilder and
 * slides it across the screen. When the animation ends the container is emptied and the next item
 * plays. init must run before post, since it creates the queue, builder and checker.
 */
package com.zennono.hula.live.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.LinkedList;

public class BarrageEmitter {
    private static final int BARRAGE_DURATION = 8000;

    private ViewGroup mViewGroup;
    private LinkedList<BarrageItem> mQueue;
    private BarrageBuilder mBuilder;
    private BarrageChecker mChecker;

    public void init(ViewGroup viewGroup) {
        mViewGroup = viewGroup;

        mQueue = new LinkedList<>();
        mBuilder = new BarrageBuilder();
        mChecker = new BarrageChecker();
    }

    public void post(BarrageItem barrageItem) {
        mChecker.check(barrageItem, item -> {
            if (item != null) {
                mQueue.offer(item);
                playNext();
            }
        });
    }

    /**
     * A child in the container means a barrage is still playing; the end listener calls this again
     * later.
     */
    private void playNext() {
        if (mViewGroup.getChildCount() > 0) {
            return;
        }

        BarrageItem item = mQueue.poll();
        if (item == null) {
            return;
        }

        // If build returns null, the item is dropped and the next queued item is tried.
        View view = mBuilder.build(mViewGroup, item);
        if (view != null) {
            // Kept hidden until after layout, so its width is known before it is placed off
            // screen.
            view.setVisibility(View.INVISIBLE);

            view.post(() -> {
                view.setVisibility(View.VISIBLE);

                // Left to right, the view enters at the screen's right edge and leaves past the
                // left. For example, a 600 px view on a 1080 px screen moves from 1080 to -600,
                // 1680 px over 8000 ms.
                int start;
                int end;
                if (!ApolloUtils.isRtl()) {
                    start = ScreenUtils.getScreenWidth(mViewGroup.getContext());
                    end = -view.getWidth();
                } else {
                    start = -view.getWidth();
                    end = ScreenUtils.getScreenWidth(mViewGroup.getContext());
                }
                view.setTranslationX(start);

                Animator animator = ObjectAnimator.ofFloat(view, "translationX", start, end);
                animator.setDuration(BARRAGE_DURATION);
                animator.setInterpolator(new LinearInterpolator());
                animator.addListener(mAnimatorListener);
                animator.start();
            });
        } else {
            playNext();
        }
    }

    private AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Posted, so removal and the next start happen after the animation callback returns.
            mViewGroup.post(() -> {
                mViewGroup.removeAllViews();

                if (!mQueue.isEmpty()) {
                    playNext();
                }
            });
        }
    };

}
