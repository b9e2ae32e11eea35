/*
 * Media thumbnail: a rounded, centre-cropped image filling the frame, with a play mark overlay
 * added on demand. The image view is created in every constructor with a 5 dp corner radius. The
 * 48 dp play mark is created only the first time showPlayView(true) is called, and afterwards it
 * is just shown or hidden.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.ScreenUtils;

public class MediaView extends FrameLayout {

    private RoundedImageView mImageView;
    private ImageView mPlayView;

    private float mRadius;
    private int mMarkSize;

    public MediaView(Context context) {
        super(context);
        init(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Both sizes are converted from dp to pixels once here, so they follow the screen density.
        mRadius = ScreenUtils.dipToPx(context, 5.0F);
        mMarkSize = ScreenUtils.dipToPx(context, 48.0F);

        addImageView();
    }

    private void addImageView() {
        // getImageView exposes this view so callers can load the picture into it.
        mImageView = new RoundedImageView(getContext());
        mImageView.setId(R.id.common_media_image_view);

        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setCornerRadius(mRadius);

        addView(mImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addPlayView() {
        mPlayView = new ImageView(getContext());
        mPlayView.setId(R.id.common_media_image_view);

        mPlayView.setScaleType(ImageView.ScaleType.FIT_XY);
        mPlayView.setAlpha(0.9F);
        mPlayView.setImageResource(R.drawable.media_play_mark);
        mPlayView.setBackgroundResource(R.drawable.media_arrow_background);

        // Added after the image, so it draws on top of it; with no gravity set, it sits in the
        // top-left corner as a 48 dp square.
        addView(mPlayView, new FrameLayout.LayoutParams(mMarkSize, mMarkSize));
    }

    public RoundedImageView getImageView() {
        return mImageView;
    }

    /**
     * Hiding before the mark exists does nothing, so no view is created just to be hidden.
     */
    public void showPlayView(boolean show) {
        if (show) {
            if (mPlayView == null) {
                addPlayView();
            } else {
                mPlayView.setVisibility(VISIBLE);
            }
        } else {
            if (mPlayView != null) {
                mPlayView.setVisibility(GONE);
            }
        }
    }
}
