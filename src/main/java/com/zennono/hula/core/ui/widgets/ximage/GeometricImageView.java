/*
 * Sizes an image view so its shape follows an image's width-to-height ratio. setImageSize records
 * the ratio, and onMeasure derives one side from the other before handing the specs to the parent
 * measure.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.util.AttributeSet;

public class GeometricImageView extends AImageView {

    /**
     * Lower bound on the ratio, so tall images are drawn no taller than 1.25 times their width.
     */
    private float mMaxAspectRatio = 0.8f;
    private float mAspectRatio = 1f;

    /**
     * 1 keeps the parent width and derives the height, 2 keeps the height and derives the width,
     * and any other value leaves measuring unchanged.
     */
    private int mFixOrientation = 1;

    public GeometricImageView(Context context) {
        super(context);
    }

    public GeometricImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeometricImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFixOrientation(int orientation) {
        mFixOrientation = orientation;
    }

    public void setImageSize(int width, int height) {
        // Example: 400 by 800 gives 0.5, which is raised to 0.8, so in mode 1 a view 720 wide is
        // measured 900 high.
        if (width == height || width == 0 || height == 0) {
            mAspectRatio = 1f;
        } else {
            mAspectRatio = 1.0f * width / height;
            if (mAspectRatio < mMaxAspectRatio) {
                mAspectRatio = mMaxAspectRatio;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFixOrientation == 1) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = (int) (parentWidth / mAspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
        } else if (mFixOrientation == 2) {
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            int parentWidth = (int) (parentHeight * mAspectRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
