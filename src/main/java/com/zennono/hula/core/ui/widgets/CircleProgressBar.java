/*
 * Draws a round progress arc that starts at the top and sweeps clockwise in proportion to
 * mProgress / mMax, using a round-capped stroke in the configured color. The attributes are read
 * once into fields and copied into the Paint before any drawing. setProgress stores the value and
 * uses postInvalidate, which may be called from outside the UI thread.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zennono.hula.core.R;

/**
 * @ClassName CircleProgressBar
 * @Description 圆环进度条
 */
public class CircleProgressBar extends View {

    private Paint mPaint;
    private RectF mRectF;

    /**
     * The view size as of the last onDraw. It is refreshed on every draw.
     */
    private float mWidth;
    private float mHeight;
    private float mStroke;
    private int mColor;
    private int mMax;
    private int mProgress;

    public CircleProgressBar(Context context) {
        super(context);

        initAttrs(context, null);
        initVariable();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(context, attrs);
        initVariable();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(context, attrs);
        initVariable();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttrs(context, attrs);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircleProgressBar,
                0, 0);

        // The defaults are a 10 px stroke, black, a maximum of 100 and progress 0.
        mStroke = typedArray.getDimension(R.styleable.CircleProgressBar_cpb_stroke, 10f);
        mColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_color, Color.BLACK);
        mMax = typedArray.getColor(R.styleable.CircleProgressBar_cpb_max, 100);
        mProgress = typedArray.getColor(R.styleable.CircleProgressBar_cpb_progress, 0);

        typedArray.recycle();
    }

    private void initVariable() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(mColor);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStroke);

        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is read again whenever it differs from the cached value, so later resizes are picked up.
        if (mWidth != getWidth()) {
            mWidth = getWidth();
        }

        if (mHeight != getHeight()) {
            mHeight = getHeight();
        }

        // Negative progress draws nothing. Progress above mMax pushes the sweep past 360, which
        // draws the full ring.
        if (mProgress >= 0) {

            // Insetting by half the stroke keeps the ring inside the view. For example, a 200 px
            // view with a 10 px stroke gets an arc rectangle from 5 to 195.
            float right = mWidth - mStroke / 2;
            float bottom = mHeight - mStroke / 2;
            mRectF.set(mStroke / 2, mStroke / 2, right, bottom);

            // 先画一条长度为0的弧，再画进度弧
            canvas.drawArc(mRectF, 0, 0, false, mPaint);
            // -90 degrees is 12 o'clock. The float cast keeps the fraction, so 25 of 100 sweeps 90
            // degrees and ends at 3 o'clock.
            canvas.drawArc(mRectF, -90, 360 * ((float) mProgress / mMax), false, mPaint);
        }
    }

    /**
     * No range check is done here; the limits are handled in onDraw.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }
}
