package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Round clip mask over a ClipZoomImageView: outside the circle the background bitmap shows under
 * the mask colour; the circle (the clip square's inner circle) keeps a border.
 */
public class ClipCircleMaskImageView2 extends ClipMaskImageView {

    private Bitmap mBackground;

    public ClipCircleMaskImageView2(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setBackgroundBitmap(int resId) {
        mBackground = BitmapFactory.decodeResource(getResources(), resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth() - 2 * mHorizontalPadding, getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(outside);
        if (mBackground != null) {
            canvas.drawBitmap(mBackground, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        canvas.drawColor(mMaskColor);
        canvas.restore();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(mBorderColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
