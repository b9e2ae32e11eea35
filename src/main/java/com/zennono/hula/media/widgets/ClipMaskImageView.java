/*
 * Abstract base view that holds border width, border color, mask color and horizontal padding
 * settings, plus a Paint field for subclasses. It does no drawing itself.
 */
package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class ClipMaskImageView extends View {

    protected int mBorderWidth = 1;
    /**
     * As an ARGB int, -1 is opaque white, and the default mask is opaque black.
     */
    protected int mBorderColor = -1;
    protected int mMaskColor = 0xff000000;
    protected int mHorizontalPadding = 0;

    protected Paint mPaint;

    public ClipMaskImageView(Context context) {
        super(context);
    }

    public ClipMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipMaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClipMaskImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The setters only store their values and do not request a redraw, so a change shows on the
     * next draw.
     */
    public void setBorderWidth(int width) {
        mBorderWidth = width;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setMaskColor(int color) {
        mMaskColor = color;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }

}
