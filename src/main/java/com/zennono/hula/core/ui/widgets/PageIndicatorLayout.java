/*
 * Draws a row of page dots with a sliding pointer dot that follows a ViewPager's scroll. Two
 * full-size children are stacked. BackgroundView paints one dot per page, while PointerView is
 * narrowed to one cell, paints a slightly larger dot at its own centre and is moved by changing
 * its start margin. Both views read the outer class's shared fields (cell width, radius, colours,
 * hollow flag and vertical centre). For that reason setPages, setStyles and setCellWidth should be
 * called before layout, with setPages ahead of setCellWidth because the total width is cell width
 * times pages.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennono.hula.core.utils.ScreenUtils;

public class PageIndicatorLayout extends FrameLayout {

    private int mIndex = 0;     // 游标位置
    private int mPages = 2;     // 总页数
    /**
     * Measured in pixels; setStyles replaces it with a value converted from dp.
     */
    private int mDotRadius = 2;
    private boolean mHollow = false;
    private int mCellWidth = 0;
    private int mDrawY = 0;

    /**
     * Resolved colour values; both stay 0 until setStyles runs.
     */
    private int mPointerColor;
    private int mBackColor;

    private View mPointer;

    private ViewPager mViewPager;

    public PageIndicatorLayout(Context context) {
        super(context);
        initView();
    }

    public PageIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PageIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PageIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {

        // The background is added first and the pointer second, so the pointer draws on top of the
        // dots.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ViewGroup.LayoutParams pointerLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mPointer = new PointerView(getContext());

        addView(new BackgroundView(getContext()), layoutParams);
        addView(mPointer, pointerLP);
    }

    /**
     * A null pager is ignored and leaves any earlier pager in place.
     */
    public void setViewPager(ViewPager pager) {
        if (pager != null) {
            mViewPager = pager;
        }

        if (pager != null) {
            mViewPager.addOnPageChangeListener(mPageChangeListener);
        }
    }

    public void setPages(int pages) {
        mPages = pages;
    }

    public void setCurrentIndex(int index) {
        mIndex = index;
        setPosition(mIndex, 0);
    }

    public void setStyles(int radiusDp, boolean hollow, int pointerColorId, int backColorId) {
        mHollow = hollow;
        mDotRadius = ScreenUtils.dipToPx(getContext(), radiusDp);
        mPointerColor = ContextCompat.getColor(getContext(), pointerColorId);
        mBackColor = ContextCompat.getColor(getContext(), backColorId);
    }

    /**
     * This reads the layout's own params, so the view must already have them from its parent or
     * from inflation. For example, a 40 px cell with 3 pages gives a 120 px wide indicator and a
     * 40 px wide pointer.
     */
    public void setCellWidth(int cellWidth) {
        mCellWidth = cellWidth;

        if (mCellWidth > 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = mCellWidth * mPages;
            setLayoutParams(layoutParams);
        }

        if (mPointer != null) {
            ViewGroup.LayoutParams pointerParams = mPointer.getLayoutParams();
            pointerParams.width = mCellWidth;
            mPointer.setLayoutParams(pointerParams);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Half of the height from the measure spec becomes the shared vertical centre for both
        // rows of dots.
        mDrawY = heightSize / 2;
    }


    class BackgroundView extends View {

        private Paint paint;

        public BackgroundView(Context context) {
            super(context);

            initPaint();
        }

        private void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            paint.setColor(mBackColor);

            if (mHollow) {
                paint.setStrokeWidth(1.0f);
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }

            int radius = mDotRadius;
            int halfCellWidth = mCellWidth / 2;
            // Each dot is centred in its cell. With a cell width of 40 and three pages, the dots
            // are centred at 20, 60 and 100.
            for (int i=0; i<mPages; ++i) {
                int cx = i*mCellWidth + halfCellWidth;
                canvas.drawCircle(cx, mDrawY, radius, paint);
            }
        }
    }

    class PointerView extends View {
        private Paint paint;

        public PointerView(Context context) {
            super(context);

            initPaint();
        }

        private void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            paint.setColor(mPointerColor);

            if (mHollow) {
                paint.setStrokeWidth(1.0f);
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }

            int cx = getWidth() / 2;

            // One pixel larger than a background dot, so it covers the dot beneath it when the two
            // are aligned.
            canvas.drawCircle(cx, mDrawY, mDotRadius + 1, paint);
        }
    }


    /**
     * Moves the pointer by cell width times the fractional page without updating mIndex. For
     * example, a 40 px cell at position 1 with offset 0.5 gives a 60 px start margin, putting the
     * pointer centre at 80, midway between the dots at 60 and 100.
     */
    public void setPosition(int position, float positionOffset) {

        if (mPointer == null) {
            return;
        }

        FrameLayout.LayoutParams pointerParams = (FrameLayout.LayoutParams)mPointer.getLayoutParams();
        int left = (int)(mCellWidth * (position+positionOffset));
        pointerParams.setMarginStart(left);
        mPointer.setLayoutParams(pointerParams);
    }

    /**
     * Registered by setViewPager; only scroll progress moves the pointer, while the selection and
     * scroll-state callbacks do nothing.
     */
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // A callback with a zero pixel offset means the pager rests on a page, so the pointer
            // is placed exactly on that page's dot.
            if (positionOffsetPixels == 0) {
                setCurrentIndex(position);
                return;
            }

            setPosition(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
