/*
 * Moves a tab indicator purely through the start and end margins in its MarginLayoutParams, with
 * each tab as wide as the screen width divided by the tab count. setPosition jumps there directly.
 * startWriggle animates the edge facing the move first and then the other edge, so the line
 * stretches and then contracts. setPadding and setTabCount have to run before either method, and
 * the parent must supply MarginLayoutParams. Both animators and both update listeners share
 * mLayoutParams, which is re-read at each startWriggle.
 */
package com.zennono.hula.core.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zennono.hula.core.utils.ScreenUtils;

/**
 * @ClassName CaterpillarLine
 * @Description 一个蠕动效果的动画图
 */
public class CaterpillarLine extends View {

    private ValueAnimator mHeadAnimator; //头部动画
    private ValueAnimator mTailAnimator; //尾部动画
    private boolean mForward; // 是否正向
    /**
     * Shared with the update listeners, which write margins into it on every animation frame.
     */
    private ViewGroup.MarginLayoutParams mLayoutParams;
    private int mTabCount; //tab个数
    /**
     * The width of one tab slot, in pixels.
     */
    private int mLineWidth; //宽度
    private int mPadding;

    public CaterpillarLine(Context context) {
        super(context);
    }

    public CaterpillarLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaterpillarLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CaterpillarLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPadding(int padding){
        mPadding = padding;
    }

    public void setTabCount(int tabCount) {
        // tabCount must be non-zero. For example, a 1080 px screen with 4 tabs gives 270 px per
        // tab.
        mLineWidth = ScreenUtils.getScreenWidth(this.getContext()) / tabCount;
        mTabCount = tabCount;
    }

    public void setPosition(int position) {
        // With padding 20, 4 tabs and position 1, the start margin is 20 + 270 = 290 and the end
        // margin is 20 + 2 * 270 = 560.
        int margin1 = mPadding + position * mLineWidth;
        int margin2 = mPadding + (mTabCount - 1 - position) * mLineWidth;
        mLayoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        mLayoutParams.setMarginStart(margin1);
        mLayoutParams.setMarginEnd(margin2);
        this.setLayoutParams(mLayoutParams);
    }

    public void startWriggle(int oldPosition, int newPosition) {
        // Returns without cancelling anything, so a running animation carries on.
        if (oldPosition == newPosition){
            return;
        }
        // Cancelling first sets the old chain's mCanceled flag, so its second animator doesn't
        // start. The new animators then begin from whatever margins the interrupted move left.
        stopAnimator();
        mLayoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        // Forward means moving toward a higher index, that is, toward the end side.
        mForward = oldPosition < newPosition;
        setHeadAnimator(newPosition);
        setTailAnimator(newPosition);
        startAnimator();
    }

    private void startAnimator() {
        ValueAnimator animator1;
        final ValueAnimator animator2;
        // Moving forward, the end edge (head) leads. Moving backward, the start edge (tail) leads.
        // Either way the edge nearer the target moves first.
        if (mForward) { // 先执行头部动画,再执行尾部动画
            animator1 = mHeadAnimator;
            animator2 = mTailAnimator;
        }else { // 先执行尾部动画,再执行头部动画
            animator1 = mTailAnimator;
            animator2 = mHeadAnimator;
        }

        // The listener belongs only to this pair, since setHeadAnimator and setTailAnimator create
        // new animators on each call.
        animator1.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel also triggers onAnimationEnd, so this flag is what stops the second
                // animator from starting after a cancel.
                if (!mCanceled) {
                    animator2.start();
                }
            }
        });
        animator1.start();
    }

    private void setHeadAnimator(int newPosition) {
        // Animates the end margin from its current value to the target's end margin over 200 ms,
        // slowing toward the end.
        mHeadAnimator = ValueAnimator.ofInt(mLayoutParams.getMarginEnd(), (mTabCount - 1 - newPosition) * mLineWidth + mPadding);
        mHeadAnimator.addUpdateListener(mHeadUpdateListener);
        mHeadAnimator.setInterpolator(new DecelerateInterpolator());
        mHeadAnimator.setDuration(200);
    }

    private void setTailAnimator(int newPosition) {
        // Animates the start margin to the target's start margin over 200 ms, speeding up as it
        // goes.
        mTailAnimator = ValueAnimator.ofInt(mLayoutParams.getMarginStart(), newPosition * mLineWidth + mPadding);
        mTailAnimator.addUpdateListener(mTailUpdateListener);
        mTailAnimator.setInterpolator(new AccelerateInterpolator());
        mTailAnimator.setDuration(200);
    }

    private void stopAnimator(){
        try {
            if (mHeadAnimator != null){
                mHeadAnimator.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (mTailAnimator != null){
                mTailAnimator.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each frame writes the value into the shared params and reassigns them so the parent lays the
     * line out again.
     */
    private ValueAnimator.AnimatorUpdateListener mHeadUpdateListener = animation -> {
        if (mLayoutParams != null) {
            int value = (Integer) animation.getAnimatedValue();
            mLayoutParams.setMarginEnd(value);
            CaterpillarLine.this.setLayoutParams(mLayoutParams);
        }
    };

    private ValueAnimator.AnimatorUpdateListener mTailUpdateListener = animation -> {
        if (mLayoutParams != null) {
            int value = (Integer) animation.getAnimatedValue();
            mLayoutParams.setMarginStart(value);
            CaterpillarLine.this.setLayoutParams(mLayoutParams);
        }
    };
}
