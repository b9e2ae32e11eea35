/*
 * Draws a triangle filling or outlining a path with one apex on the top or bottom edge and one
 * corner each on the left and right edges. The apex x and the left and right corner y values are
 * each given in pixels or in percent of the view's size, chosen by a mode flag. setDefaultValue
 * fills every field first, then layout attributes override them, and onDraw turns the stored
 * values into coordinates on every draw.
 */
package com.zennono.hula.core.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zennono.hula.core.R;

public class TriangleView extends View {

    public static final int MODE_PX = 0;
    public static final int MODE_PERCENT = 1;
    private Paint mPaint;
    private Path mPath;
    //是否向上
    private boolean up;
    private int mPaintColor;
    /**
     * 画笔宽度
     */
    private int mPaintStroke;
    /**
     * 是否仅描边
     */
    private boolean stroke;
    /**
     * Working values recomputed on each onDraw from the current size; nothing carries over between
     * draws.
     */
    private float width;
    private float height;
    private float w;
    private float h;
    private float tx;
    private float ty;
    private float ly;
    private float ry;

    /**
     * 顶部x基准点
     */
    private int tp;
    /**
     * 顶部x基准点模式，MODE_PX取px，MODE_PERCENT，取百分比
     */
    private int tpm;

    /**
     * 左侧y基准点
     */
    private int lp;
    /**
     * 左侧y基准点模式，MODE_PX取px，MODE_PERCENT，取百分比
     */
    private int lpm;

    /**
     * 右侧y基准点
     */
    private int rp;
    /**
     * 右侧y基准点模式，MODE_PX取px，MODE_PERCENT，取百分比
     */
    private int rpm;

    public TriangleView(Context context) {
        super(context);
        setDefaultValue();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultValue();
        setCustomValue(attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultValue();
        setCustomValue(attrs);
    }

    @TargetApi(21)
    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDefaultValue();
        setCustomValue(attrs);
    }

    private void setDefaultValue() {
        mPaint = new Paint();
        mPath = new Path();
        tpm = MODE_PX;
        tp = 0;
        lpm = MODE_PX;
        lp = 0;
        rpm = MODE_PX;
        rp = 0;
        up = true;
        mPaintColor = Color.BLACK;
        mPaintStroke = 1;
        stroke = false;
    }

    private void setCustomValue(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TriangleView);
        up = array.getBoolean(R.styleable.TriangleView_triangleIsUp, true);
        mPaintColor = array.getColor(R.styleable.TriangleView_triangleColor, Color.BLACK);
        // Every attribute read here uses MODE_PX, which is 0, as its fallback, so a missing value
        // or mode becomes 0.
        mPaintStroke = array.getInt(R.styleable.TriangleView_triangleStroke, MODE_PX);
        stroke = array.getBoolean(R.styleable.TriangleView_triangleIsStroke, false);
        tp = array.getInt(R.styleable.TriangleView_triangleTp, MODE_PX);
        tpm = array.getInt(R.styleable.TriangleView_triangleTpMode, MODE_PX);
        lp = array.getInt(R.styleable.TriangleView_triangleLp, MODE_PX);
        lpm = array.getInt(R.styleable.TriangleView_triangleLpMode, MODE_PX);
        rp = array.getInt(R.styleable.TriangleView_triangleRp, MODE_PX);
        rpm = array.getInt(R.styleable.TriangleView_triangleRpMode, MODE_PX);
        array.recycle();
    }

    /**
     * Does not redraw; the new direction shows on the next draw.
     */
    public void setUp(boolean up) {
        this.up = up;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mPaintColor);
        if (stroke) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mPaintStroke);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
        }
        width = getWidth();
        height = getHeight();
        // One percent of each side, used when a mode is MODE_PERCENT.
        w = width / 100F;
        h = height / 100F;
        // With width 200, percent mode and tp 50, the apex sits at x = 2 * 50 = 100.
        tx = tpm == MODE_PX ? tp : w * tp;
        // Apex on the top edge when up, otherwise on the bottom edge.
        ty = up ? 0 : height;
        ly = lpm == MODE_PX ? lp : h * lp;
        ry = rpm == MODE_PX ? rp : h * rp;
        // start from an empty path so earlier triangles are not drawn again
        mPath.reset();
        mPath.moveTo(tx, ty);
        // The left corner is at x 0 and the right corner at x = width, each at its own y.
        mPath.lineTo(0, ly);
        mPath.lineTo(width, ry);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
