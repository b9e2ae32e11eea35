/*
 * Keeps a FrameLayout square by passing one dimension's measure spec as both width and height spec
 * to the normal measuring. The squareMode attribute picks the height spec (1) or, by default, the
 * width spec (0).
 */
package com.zennono.hula.core.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennono.hula.core.R;

/**
 * 正方形布局
 */
public class SquareFrameLayout extends FrameLayout {
    //取高度
    private static final int MODE_HEIGHT = 1;
    //取宽度
    private static final int MODE_WIDTH = 0;
    //当前模式
    private int mode;

    public SquareFrameLayout(Context context) {
        super(context);
        setValue(null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValue(attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setValue(attrs);
    }

    @TargetApi(21)
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setValue(attrs);
    }

    /**
     * Also runs from the one-argument constructor with null attrs, so mode then falls back to
     * MODE_WIDTH.
     */
    private void setValue(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SquareView);
        mode = ta.getInt(R.styleable.SquareView_squareMode, MODE_WIDTH);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mode == MODE_HEIGHT) {
            // With an exact height of 300 px the layout is measured as 300 x 300 whatever width it
            // was offered.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
