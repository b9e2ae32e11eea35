package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Darkens everything but the square clip area, with a border round it.
 */
public class ClipSquareMaskImageView extends ClipMaskImageView {

    public ClipSquareMaskImageView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - 2 * mHorizontalPadding, getHeight());
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        float right = left + size, bottom = top + size;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMaskColor);
        canvas.drawRect(0, 0, getWidth(), top, mPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, top, left, bottom, mPaint);
        canvas.drawRect(right, top, getWidth(), bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBorderColor);
        mPaint.setStrokeWidth(mBorderWidth);
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}
