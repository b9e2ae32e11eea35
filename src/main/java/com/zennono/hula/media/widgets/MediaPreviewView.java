/*
 * Shows the local image of a MediaInfo in a zoomable PhotoView, with a play arrow overlaid for
 * videos (type 2), and reports taps to an optional MediaPreviewListener. Taps on or outside the
 * photo become onPhotoTap, and arrow clicks become onArrowTap.
 */
package com.zennono.hula.media.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.media.R;

/**
 * 多媒体预览
 */
public class MediaPreviewView extends FrameLayout implements OnPhotoTapListener,
        OnOutsidePhotoTapListener, View.OnClickListener {

    private MediaPreviewListener mListener;

    private PhotoView mPhotoView;
    private View mArrowView;

    public MediaPreviewView(Context context) {
        super(context);
    }

    public MediaPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaPreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPhotoView = findViewById(R.id.item_media_preview_view);
        mArrowView = findViewById(R.id.item_media_arrow_view);

        mArrowView.setOnClickListener(this);
        mPhotoView.setOnPhotoTapListener(this);
        mPhotoView.setOnOutsidePhotoTapListener(this);
    }

    /**
     * Must be called after inflation with a non-null mediaInfo. The image is always loaded from
     * its local file, with no remote fallback.
     */
    public void init(MediaPreviewListener listener, MediaInfo mediaInfo) {
        mListener = listener;

        ImageLoader.loadLocal(getContext(), mediaInfo.getFile(), mPhotoView);
        // 视频显示播放箭头
        mArrowView.setVisibility(mediaInfo.getType() == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onOutsidePhotoTap(ImageView imageView) {
        if(mListener != null) {
            mListener.onPhotoTap();
        }
    }

    @Override
    public void onPhotoTap(ImageView imageView, float x, float y) {
        if(mListener != null) {
            mListener.onPhotoTap();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the arrow has this click listener, so every click here is an arrow tap.
        if(mListener != null) {
            mListener.onArrowTap();
        }
    }

}
