/*
 * Gives a padded ViewPager a gallery look: the centred page shows at full scale, and its
 * neighbours shrink to mScaleMin and slide inward by exactly the width they lose. Position is
 * first shifted by mOffset, the left padding as a fraction of the content width, so that the page
 * at the padded start reads 0. The offset and the item width are cached on the first call that
 * produces a non-zero value. An optional listener learns for each page in [-1,1] whether it lies
 * in the inner half of its transition (true) or the outer half (false).
 */
package com.zennono.hula.core.ui.widgets.circulator;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverTransformer implements ViewPager.PageTransformer {

    public CoverTransformer(ViewPager viewPager) {
        this(viewPager, null);
    }

    public CoverTransformer(ViewPager viewPager, OnTransformerListener listener) {
        mViewPager = viewPager;
        mListener = listener;
    }

    private ViewPager             mViewPager;
    //移动的距离
    private float                 mReduceX     = 0;
    //item的宽度
    private float                 mItemWidth   = 0;
    //位移偏差，解决两边的page显示不一样的问题
    private float                 mOffset      = 0;
    //放大的比例
    private float                 mScaleMax    = 1;
    //缩小的比例
    private float                 mScaleMin    = 0.8f;
    private OnTransformerListener mListener;

    @Override
    public void transformPage(View page, float position) {
        // Computed here rather than in the constructor because the pager must already be measured.
        // Example: width 1080 with 120 px padding on each side gives 120 / 840 ≈ 0.143.
        if (mOffset == 0) {
            float left = mViewPager.getPaddingLeft();
            float right = mViewPager.getPaddingRight();
            mOffset = (left) / (mViewPager.getMeasuredWidth() - left - right);
        }
        position = position - mOffset;

        // Takes the width of the first page it sees and uses it for every page. Example: width 800
        // with scales 1 and 0.8 gives (2 − 1.8) × 800 / 2 = 80 px, which is the amount each edge
        // pulls in when the page scales about its centre.
        if (mItemWidth == 0) {
            mItemWidth = page.getWidth();
            //挪动的距离刚好是左右两边Item缩小的部分，保证左右两边的Item刚好完全显示且不会移出
            mReduceX = ((2 - mScaleMax - mScaleMin) * mItemWidth / 2);
        }

        // Left resting pose: the page is pushed right by mReduceX so that its shrunken edge stays
        // next to the centre page.
        if (position <= -1) {
            page.setTranslationX(mReduceX);
            page.setScaleX(mScaleMin);
            page.setScaleY(mScaleMin);
        } else if (position <= 1) {
            //缩放的比例
            float scle = (mScaleMax - mScaleMin) * Math.abs(1 - Math.abs(position));
            //需要挪动的距离
            float translationX = -mReduceX * position;
            // All four branches apply the same translation and differ only in the flag. The flag
            // is true for (−0.5, 0.5) and false for |position| ≥ 0.5.
            if (position <= -0.5) {
                //左半屏，涉及到控制条状态左半屏隐藏和改变控制条的长度
                page.setTranslationX(translationX);
                if (mListener != null) {
                    mListener.onTransformer(page, false);
                }
            } else if (position <= 0) {
                //左半屏，涉及到控制条状态左半屏出现和改变控制条的长度
                page.setTranslationX(translationX);
                if (mListener != null) {
                    mListener.onTransformer(page, true);
                }
            } else if (position >= 0.5) {
                //右半屏，涉及到控制条状态右半屏隐藏和改变控制条的长度
                page.setTranslationX(translationX);
                if (mListener != null) {
                    mListener.onTransformer(page, false);
                }
            } else {
                //右半屏，涉及到控制条状态右半屏出现和改变控制条的长度
                page.setTranslationX(translationX);
                if (mListener != null) {
                    mListener.onTransformer(page, true);
                }
            }

            page.setScaleX(mScaleMin + scle);
            page.setScaleY(mScaleMin + scle);
        } else {
            page.setScaleX(mScaleMin);
            page.setScaleY(mScaleMin);
            page.setTranslationX(-mReduceX);
        }
    }

    public void setOnTransformerListener(OnTransformerListener listener) {
        mListener = listener;
    }

    public interface OnTransformerListener {

        void onTransformer(View page, boolean left);
    }
}
