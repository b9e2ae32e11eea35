/*
 * A horizontal strip holds three pre-created MediaView children for a post's media. setViews shows
 * up to three of them and sizes them: a single item becomes a wide banner at 1.8 width to height,
 * while two or three become equal squares. The container height is set to match. Sizes come from
 * the screen width minus 28dp measured at construction, not from the view's measured width.
 */
package com.zennono.hula.lobby.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zennono.hula.core.ui.widgets.MediaView;
import com.zennono.hula.core.utils.ScreenUtils;

public class PostsMediaView extends LinearLayout {

    private int mCount;
    private int mWidth;
    private int mPadding;
    private float mRatio;

    public PostsMediaView(Context context) {
        super(context);
        init();
    }

    public PostsMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostsMediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PostsMediaView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    @Override
    public void setOrientation(int orientation) {
        // Any requested orientation is replaced by HORIZONTAL.
        super.setOrientation(HORIZONTAL);
    }

    private void init() {
        // 最大的显示比率
        mRatio = 1.8f;

        mPadding = ScreenUtils.dipToPx(getContext(), 8);
        mWidth = ScreenUtils.getScreenWidth(getContext());
        // mWidth is computed once, so later screen-size changes are not reflected.
        mWidth -= ScreenUtils.dipToPx(getContext(), 28);
        // Exactly three children are always added, so getChildAt for indexes 0 to 2 in setViews
        // and getView is never null.
        for (int i = 0; i < 3; i++) {
            MediaView child = new MediaView(getContext());
            child.setVisibility(GONE);
            addView(child, generateLayoutParams(i));
        }
    }

    private LayoutParams generateLayoutParams(int index) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Only the second and third children get an 8dp start margin, which forms the gaps between
        // tiles.
        params.setMarginStart(index == 0 ? 0 : mPadding);
        return params;
    }

    public void setViews(int count) {
        int num = Math.min(count, 3);
        // mCount starts at 0, so a first call with 0 returns here without laying anything out;
        // repeated calls with the same capped count do nothing.
        if (mCount == num) return;
        mCount = num;
        for (int i = 0; i < 3; i++) {
            View itemView = getChildAt(i);
            if (i < num) {
                if (num == 1) {
                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    lp.width = mWidth;
                    // For example, mWidth 1000 px gives a height of 555 (1000 / 1.8, truncated).
                    lp.height = (int) (lp.width / mRatio);
                    itemView.setVisibility(VISIBLE);
                } else {
                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    // Two paddings are subtracted for the gaps between three tiles. With mWidth
                    // 1000 and mPadding 24, each tile is (1000 - 48) / 3 = 317 px. Two items use
                    // the same size, leaving the third slot empty.
                    lp.width = lp.height = (mWidth - 2 * mPadding) / 3;
                    itemView.setVisibility(VISIBLE);
                }
            } else {
                itemView.setVisibility(GONE);
            }
        }

        if (num == 1) {
            // The view must already have layout params, for example from being in a parent, or
            // this line fails on null.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = (int) (mWidth / mRatio);
            setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = (mWidth - 2 * mPadding) / 3;
            setLayoutParams(lp);
        }
    }


    public int getCount() {
        return mCount;
    }

    public MediaView getView(int index) {
        // The cast holds only while the children are the ones init added; indexes outside 0 to 2
        // yield null.
        return (MediaView) getChildAt(index);
    }
}
