/*
 * Shows a full-screen background image scaled to cover the screen. init stores the screen width
 * and height as the target size; setImageRes and setImagePath first clear and recycle the previous
 * bitmap, then decode a new one against that target and apply a matrix that scales it to fill both
 * sides, centres it and crops the overflow. The view owns the decoded bitmap and frees it in
 * clear.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

/**
 * <0>
 * <desc>适用于加载全屏显示的图片</desc>
 * </0>
 */

public class BackgroundImageView extends AppCompatImageView {

    private Matrix mMatrix;
    private Bitmap mBitmap;
    private int mTargetWidth;
    private int mTargetHeight;

    public BackgroundImageView(Context context) {
        super(context);
        init();
    }

    public BackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMatrix = new Matrix();
        mTargetWidth = ScreenUtils.getScreenWidth(getContext());
        mTargetHeight = ScreenUtils.getScreenHeight(getContext());
    }

    public void setImageRes(int resId) {
        clear();
        // A resource id of 0 leaves the view empty after clear.
        if (resId != 0) {
            mBitmap = BitmapUtils.getBitmap(getResources(), resId, mTargetWidth, mTargetHeight);
            setImageBitmap(mBitmap);
            setBitmapMatrix();
        }
    }

    public void setImagePath(String path) {
        clear();
        // An empty path or a missing file also leaves the view empty.
        if (!StringUtils.isEmpty(path) && FileUtils.exists(path)) {
            mBitmap = BitmapUtils.getBitmap(path, mTargetWidth, mTargetHeight);
            setImageBitmap(mBitmap);
            setBitmapMatrix();
        }
    }

    private void setBitmapMatrix() {
        float widthSacle;
        float heightSacle;
        float bmWidth = mBitmap.getWidth();
        float bmHeight = mBitmap.getHeight();
        widthSacle = mTargetWidth / bmWidth;
        heightSacle = mTargetHeight / bmHeight;
        // The larger ratio wins so both sides cover the target: a 540x1280 bitmap on a 1080x1920
        // screen gives 2.0 and 1.5, and 2.0 is kept.
        widthSacle = heightSacle < widthSacle ? widthSacle : heightSacle;
        setBitmap(widthSacle, bmWidth, bmHeight);
    }

    private void setBitmap(float scale, float bmWidth, float bmHeight) {
        mMatrix.reset();
        // A zero scale would collapse the image, so it falls back to 1.
        if (scale == 0) scale = 1;
        bmHeight *= scale;
        // Continuing the example, the scaled bitmap is 1080x2560, so dx is 0 and dy is 320;
        // translating by -320 centres it and crops 320 from the top and bottom.
        float dx = (bmWidth * scale - mTargetWidth) / 2f;
        float dy = (bmHeight - mTargetHeight) / 2f;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(-dx, -dy);
        setImageMatrix(mMatrix);
    }

    public void clear() {
        // Drawables are detached before recycling so the view never draws a recycled bitmap.
        setImageDrawable(null);
        setImageBitmap(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
