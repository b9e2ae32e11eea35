package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Darkens everything but the round clip area, with a border round it.
 */
public class ClipCircleMaskImageView extends ClipMaskImageView {

    public ClipCircleMaskImageView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() - 2 * mHorizontalPadding, getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        drawMask(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setXfermode(null);
        canvas.restoreToCount(layer);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBorderColor);
        mPaint.setStrokeWidth(mBorderWidth);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }

    /** What covers the view outside the clip area. */
    protected void drawMask(Canvas canvas) {
        canvas.drawColor(mMaskColor);
    }
}
