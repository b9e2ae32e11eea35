/*
 * A RecyclerView that caps its measured size and strokes a rounded gradient border. Layout
 * attributes give a maximum width and height and, optionally, a fraction of the parent's width or
 * height. onMeasure turns these into AT_MOST specs before RecyclerView measures. onSizeChanged
 * builds a horizontal gradient for the new width, and onDraw strokes a rounded rectangle along the
 * canvas clip bounds after the items are drawn.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zennono.hula.core.R;

/**
 * @Desc : 内容超出后不超过多少
 */
public class MRecyclerView extends RecyclerView {

    /**
     * A value of 0 or less means no cap in that direction.
     */
    private float mMaxWidth;  //最大宽度
    private float mMaxHeight;  //最大高度
    /**
     * Only values strictly between 0 and 1 take effect; anything else falls back to the plain
     * maximum.
     */
    private float mWidthPercent;  //宽度所占百分比
    private float mHeightPercent;  //高度所占百分比
    /**
     * Selects which parent dimension the fraction multiplies: 0 for width, 1 for height.
     */
    private int mWidthRespect;  //对应于那个组件的宽度
    private int mHeightRespect;  //对应于那个组件的高度
    private int mRadius;  //圆角半径
    private Paint mPaint;  //画笔
    private int[] mColors;  //渐变色
    private Rect mRect;  //矩形
    private RectF mRectF;  //矩形

    public MRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public MRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mColors = new int[2];
        mRect = new Rect();
        mRectF = new RectF();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MRecyclerView);
        // Stroke width in pixels. It defaults to 0, which Paint draws as a hairline.
        int borderWidth = (int) ta.getDimension(R.styleable.MRecyclerView_mBorderWidth, 0);
        // The corner radius defaults to 1 px when the attribute is absent.
        mRadius = (int) ta.getDimension(R.styleable.MRecyclerView_mBorderRadius, 1);
        mColors[0] = ta.getColor(R.styleable.MRecyclerView_mBorderStartColor, 0);
        mColors[1] = ta.getColor(R.styleable.MRecyclerView_mBorderEndColor, 0);
        mMaxWidth = ta.getDimension(R.styleable.MRecyclerView_maxWidth, 0);
        mMaxHeight = ta.getDimension(R.styleable.MRecyclerView_maxHeight, 0);
        // With base and pbase both 1, "50%" and "50%p" both read as 0.5. An absent attribute gives
        // 0, which turns the percent rule off.
        mWidthPercent = ta.getFraction(R.styleable.MRecyclerView_widthPercent, 1, 1, 0f);
        mHeightPercent = ta.getFraction(R.styleable.MRecyclerView_heightPercent, 1, 1, 0f);
        mWidthRespect = ta.getInt(R.styleable.MRecyclerView_widthRespect, 0);
        mHeightRespect = ta.getInt(R.styleable.MRecyclerView_heightRespect, 0);
        ta.recycle();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(borderWidth);
    }

    public void setMaxWidth(float maxWidth) {
        this.mMaxWidth = maxWidth;
    }

    public void setMaxHeight(float maxHeight) {
        this.mMaxHeight = maxHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = getMeasuredWidth();
        // The gradient runs left to right across the width, from the start color to the end color.
        // CLAMP keeps the end colors beyond that span.
        Shader mShader = new LinearGradient(0, 0, width, 0, mColors, null, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the border until the view has a measured width.
        if (getMeasuredWidth() > 0) {
            canvas.save();
            canvas.getClipBounds(mRect);
            mRectF.set(mRect);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are rewritten first, so RecyclerView's own measuring honours the caps.
        super.onMeasure(getMeasureWidth(widthMeasureSpec), getMeasureHeight(heightMeasureSpec));
    }

    private int getMeasureWidth(int widthMeasureSpec) {
        // With the percent rule off, only the cap applies. An incoming spec of 1080 px with a 600
        // px maximum becomes AT_MOST 600. A 500 px spec passes through with its mode kept.
        if (mWidthPercent >= 1 || mWidthPercent <= 0 || getRespectSize(mWidthRespect) <= 0) {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if (mMaxWidth > 0 && size > mMaxWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) mMaxWidth, MeasureSpec.AT_MOST);
            }
        } else {
            // With the percent rule on, the incoming spec size is ignored. For example, parent
            // width 1000 × 0.8 gives 800, and a 600 px maximum then cuts it to 600.
            int respectSize = getRespectSize(mWidthRespect);
            int size = (int) (respectSize * mWidthPercent);
            if (size > mMaxWidth && mMaxWidth > 0) {
                size = (int) mMaxWidth;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
        return widthMeasureSpec;
    }

    /**
     * Applies the same rules as getMeasureWidth, using mHeightPercent, mHeightRespect and
     * mMaxHeight.
     */
    private int getMeasureHeight(int heightMeasureSpec) {
        if (mHeightPercent >= 1 || mHeightPercent <= 0 || getRespectSize(mHeightRespect) <= 0) {
            float size = MeasureSpec.getSize(heightMeasureSpec);
            if (size > mMaxHeight && mMaxHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) mMaxHeight, MeasureSpec.AT_MOST);
            }
        } else {
            int respectSize = getRespectSize(mHeightRespect);
            int size = (int) (respectSize * mHeightPercent);
            if (size > mMaxHeight && mMaxHeight > 0) {
                size = (int) mMaxHeight;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
        return heightMeasureSpec;
    }

    /**
     * 获取所占比例的尺寸
     * @return 尺寸
     */
    private int getRespectSize(int mRespect) {
        // 0 reads the parent's width, 1 its height, and any other value gives 0, in which case the
        // percent rule is skipped and only the max cap applies.
        int size = 0;
        switch (mRespect) {
            case 0x00:
                // A parent that has not been measured yet reports 0, which keeps the percent rule
                // off.
                View mParent = (View) getParent();
                size = mParent.getMeasuredWidth();
                break;
            case 0x01:
                View pParent = (View) getParent();
                size = pParent.getMeasuredHeight();
                break;
        }
        return size;
    }
}
