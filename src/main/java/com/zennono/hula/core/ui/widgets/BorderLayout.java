/*
 * Draws a rounded-rectangle border with a horizontal two-color gradient around a RelativeLayout.
 * It can optionally force a square size. The gradient shader is rebuilt on every size change
 * because it spans the current width. onDraw then strokes the outline inside the canvas clip
 * bounds, and since a ViewGroup draws itself before its children, the border sits beneath them.
 * The SquareLayout attribute selects whether width or height drives both dimensions.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zennono.hula.core.R;

/**
 * 带边框的布局
 */
public class BorderLayout extends RelativeLayout {

    private Paint mPaint;
    private Rect mRect;
    private RectF mRectF;

    private int mRadius;
    private int[] mColors;
    /**
     * Half the stroke width, used as the inset that keeps the centered stroke inside the bounds.
     */
    private int mError;
    /**
     * 0 measures normally, 1 makes the width decide both sides, and 2 makes the height decide both
     * sides.
     */
    private int mSquare;

    public BorderLayout(Context context) {
        super(context);
        init(context, null);
    }

    public BorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BorderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mColors = new int[2];

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BorderLayout);
        // Defaults to 0, which Paint draws as a one-pixel hairline. With the transparent default
        // colors it stays invisible.
        int strokeWidth = (int) typedArray.getDimension(R.styleable.BorderLayout_borderWidth, 0);
        mRadius = (int) typedArray.getDimension(R.styleable.BorderLayout_borderRadius, 1);
        mColors[0] = typedArray.getColor(R.styleable.BorderLayout_borderStartColor, Color.TRANSPARENT);
        mColors[1] = typedArray.getColor(R.styleable.BorderLayout_borderEndColor, Color.TRANSPARENT);
        mSquare = typedArray.getInt(R.styleable.BorderLayout_SquareLayout, 0);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidth);

        mRect = new Rect();
        mRectF = new RectF();
        // A stroke is centered on its path, so a 4 px stroke is inset by 2 px to keep its outer
        // edge on the bounds instead of half clipped.
        mError = strokeWidth / 2;
        typedArray.recycle();
        // A layout skips onDraw unless told otherwise, and onDraw draws the border.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = this.getMeasuredWidth();
        // The gradient runs from x = 0 to the full width and clamps outside that range, so it must
        // be rebuilt whenever the width changes.
        Shader shader = new LinearGradient(0, 0, width, 0, mColors, null, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.getMeasuredWidth() > 0){
            canvas.save();
            // The border follows the canvas clip rectangle rather than getWidth and getHeight.
            canvas.getClipBounds(mRect);
            mRect.inset(mError,mError);
            mRectF.set(mRect);
            canvas.drawRoundRect(mRectF,mRadius, mRadius, mPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing one spec for both axes makes the other side copy it. For example, an exact width
        // of 300 in mode 1 yields a 300 by 300 layout.
        switch (mSquare){
            case 1:// 宽
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                break;
            case 2:// 高
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
                break;
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
        }

    }
}
