/*
 * Clips everything the layout and its children draw to a rounded rectangle covering the whole
 * view. draw paints a white rounded rectangle into an offscreen layer, then draws the normal
 * content into a second layer whose paint uses SRC_IN. On restore, only content pixels overlapping
 * the rounded shape are kept. onLayout keeps the bounds rectangle in step with the view size, and
 * the corner radius comes from the round_radius attribute.
 */
package com.zennono.hula.core.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

/**
 * @description 圆角布局容器
 */

public class RoundedFrameLayout extends SquareFrameLayout {

    /**
     * Corner radius in pixels. It defaults to 0, which leaves square corners.
     */
    protected int mRadius;

    private Paint mMaskPaint;
    private Paint mZonePaint;
    private RectF mRectF;

    public RoundedFrameLayout(Context context) {
        super(context);
        init(null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mRectF = new RectF();

        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        // SRC_IN keeps the layer's pixels only where the layer below already has coverage, which
        // is inside the rounded rectangle.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mZonePaint = new Paint();
        mZonePaint.setAntiAlias(true);
        mZonePaint.setColor(0xFFFFFFFF);

        TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout);
        mRadius = types.getDimensionPixelSize(R.styleable.RoundedFrameLayout_round_radius, 0);
        types.recycle();
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();

        // draw uses this rectangle for both the layer bounds and the rounded shape.
        mRectF.set(0, 0, width, height);
    }

    @Override public void draw(Canvas canvas) {
        int saveCount = canvas.getSaveCount();
        try {
            canvas.saveLayer(mRectF, mZonePaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mZonePaint);
            canvas.saveLayer(mRectF, mMaskPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Restoring to the count taken before the first saveLayer pops both layers and
            // composites them, even when drawing throws.
            canvas.restoreToCount(saveCount);
        }
    }

}
