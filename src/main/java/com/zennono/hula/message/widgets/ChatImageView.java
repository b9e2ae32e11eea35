/*
 * Image view for chat messages that loads pictures through ImageLoader, sizes itself from the
 * picture's dimensions within bounds based on the screen, and darkens its drawable while pressed.
 * The bounds are computed in every constructor, and setImageView writes the chosen size into the
 * existing layout params.
 */
package com.zennono.hula.message.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.ScreenUtils;

/**
 * 聊天消息里的图像
 */
public class ChatImageView extends RoundedImageView {

    private int mMaxSize;
    private int mMinSize;


    public ChatImageView(Context context) {
        super(context);
        setImageSize();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageSize();
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageSize();
    }

    private void setImageSize() {
        mMaxSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 100)) / 2;
        // E.g. a 1080px screen at density 3 gives max = (1080 - 300) / 2 = 390px and min = 195 +
        // 18 = 213px.
        mMinSize = mMaxSize / 2 + ScreenUtils.dipToPx(getContext(), 6);
    }

    public void loadRes(int res) {
        ImageLoader.loadRes(getContext(), res, this);
    }

    public void loadLocal(String url) {
        ImageLoader.loadLocal(getContext(), url, this);
    }

    public void loadImage(String url) {
        ImageLoader.loadChatImage(getContext(), url, this);
    }

    public void setImageView(int width, int height) {
        int imageWidth, imageHeight;
        // Square pictures and unknown sizes (a zero side) get a max-by-max box.
        if (width == height || width == 0 || height == 0) {
            imageWidth = mMaxSize;
            imageHeight = mMaxSize;
        } else {
            if (width > height) {
                double scale = (double) height * 1.0 / width;
                // The longer side is kept only when it lies above min and up to max, otherwise it
                // becomes max; the shorter side follows the aspect ratio. E.g. 1000x500 gives
                // width 390 and height 195, which is below 213, so the height becomes 213 and
                // CENTER_CROP fills the box.
                imageWidth = width > mMaxSize || width <= mMinSize ? mMaxSize : width;
                imageHeight = (int) (scale * imageWidth);
                if (imageHeight < mMinSize) {
                    setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageHeight = mMinSize;
                } else {
                    this.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            } else {
                double scale = (double) width * 1.0 / height;
                // Same rule with width and height swapped for portrait pictures.
                imageHeight = height > mMaxSize || height <= mMinSize ? mMaxSize : height;
                imageWidth = (int) (scale * imageHeight);
                if (imageWidth < mMinSize) {
                    setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageWidth = mMinSize;
                } else {
                    this.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }
        // Layout params must already exist, since they are changed in place rather than created.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showMask();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                hideMask();
                break;
            }
        }
        // Returning the super result keeps normal click handling.
        return super.onTouchEvent(event);
    }

    public void showMask() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Multiplying by light grey dims the picture; hideMask clears the filter on release or
            // cancel.
            drawable.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void hideMask() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.clearColorFilter();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

}
