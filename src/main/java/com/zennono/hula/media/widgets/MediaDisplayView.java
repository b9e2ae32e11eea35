/*
 * Shows one MediaInfo as a zoomable PhotoView for type 1 or any unknown type, or as a cover image
 * with a play arrow over a VideoView for type 2. Taps, long clicks and arrow clicks go to an
 * optional MediaDisplayListener. init chooses which views are visible and loads the image from a
 * local file, a thumbnail or the full artwork. As a VideoDisplayView it is driven by
 * MediaControlView: getVideoPlayer and getVideoDuration feed the controls. onStartPlay,
 * onVideoPrepared, startBuffering, stopBuffering and onStopPlay then move it between cover, video
 * surface and a rotating loading view.
 */
package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleDrawableTarget;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.cache.HttpCache;

/**
 * 多媒体显示容器：自定义显示内容
 */
public class MediaDisplayView extends RelativeLayout implements VideoDisplayView,
        View.OnClickListener, View.OnTouchListener,
        OnPhotoTapListener, OnOutsidePhotoTapListener, View.OnLongClickListener {

    /**
     * The listener may be null; every callback checks it. mMediaInfo stays null until init, and
     * getVideoDuration and getSourcePath fall back when it is.
     */
    private MediaDisplayListener mListener;
    private MediaInfo mMediaInfo;

    private PhotoView mPhotoView;
    private VideoView mVideoView;
    private ImageView mCoverView;
    private View mArrowView, mLoadingView;

    public MediaDisplayView(Context context) {
        super(context);
    }

    public MediaDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaDisplayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPhotoView = findViewById(R.id.item_media_display_photo_view);

        mVideoView = findViewById(R.id.item_media_display_video_view);
        mCoverView = findViewById(R.id.item_media_display_cover_view);
        mArrowView = findViewById(R.id.item_media_display_arrow_view);
        mLoadingView = findViewById(R.id.item_media_display_loading_view);

        // The video surface is drawn behind the window, so the cover, arrow and spinner in this
        // layout can overlay it. It is kept GONE except while playing or buffering.
        mVideoView.setZOrderOnTop(false);

        // Every view except the photo routes plain clicks to onClick; the photo reports taps
        // through PhotoView's own tap listeners below instead.
        mLoadingView.setOnClickListener(this);
        mArrowView.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mCoverView.setOnClickListener(this);

        mPhotoView.setOnLongClickListener(this);
        mVideoView.setOnLongClickListener(this);
        mCoverView.setOnLongClickListener(this);

        mPhotoView.setOnPhotoTapListener(this);
        mPhotoView.setOnOutsidePhotoTapListener(this);
        // Clicks on the container's empty area also count as a photo tap.
        setOnClickListener(this);
    }


    /**
     * Must run after inflation, with a non-null mediaInfo, since getType is read directly. Type 2
     * starts with the video surface hidden; it only becomes visible once playback starts.
     */
    public void init(MediaDisplayListener listener, MediaInfo mediaInfo, String artworkPath, boolean autoLoadArtwork) {
        mListener = listener;
        mMediaInfo = mediaInfo;

        switch (mMediaInfo.getType()) {
            case 1:
                mVideoView.setVisibility(View.GONE);
                mPhotoView.setVisibility(View.VISIBLE);
                mArrowView.setVisibility(View.GONE);
                mCoverView.setVisibility(View.GONE);

                loadImage(mMediaInfo, artworkPath, mPhotoView, autoLoadArtwork);
                break;
            case 2:
                // 视频：显示封面和播放箭头
                mVideoView.setVisibility(View.GONE);
                mPhotoView.setVisibility(View.GONE);
                mArrowView.setVisibility(View.VISIBLE);
                mCoverView.setVisibility(View.VISIBLE);

                loadImage(mMediaInfo, artworkPath, mCoverView, autoLoadArtwork);
                break;
            default:
                mVideoView.setVisibility(View.GONE);
                mPhotoView.setVisibility(View.VISIBLE);
                mArrowView.setVisibility(View.GONE);
                mCoverView.setVisibility(View.GONE);

                loadImage(mMediaInfo, artworkPath, mPhotoView, autoLoadArtwork);
                break;
        }
    }

    /**
     * The order is a local file if it exists, otherwise a thumbnail when autoLoadArtwork is false,
     * otherwise the full artwork. Only the artwork path shows the spinner during the load, and it
     * shows an error image if loading fails. For videos the target is the cover view.
     */
    private void loadImage(MediaInfo mediaInfo, String thumbnailPath, ImageView imageView, boolean autoLoadArtwork) {
        if(FileUtils.exists(mediaInfo.getFile())) {
            ImageLoader.loadLocal(getContext(), mediaInfo.getFile(), imageView);
        } else if (!autoLoadArtwork){
            //显示缩略图
            ImageLoader.loadDisplayThumbnail(getContext(), mediaInfo.getUrl(), thumbnailPath, imageView);
        } else {
            //加载原图
            ImageLoader.loadDisplayArtwork(getContext(), mediaInfo.getUrl(), new SimpleDrawableTarget() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    showLoading();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    imageView.setImageResource(R.drawable.default_error_image);
                    dismissLoading();
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    imageView.setImageDrawable(resource);
                    dismissLoading();
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up action counts as a tap, and false is returned so the event still
        // reaches the view's other handlers.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(mListener != null) {
                mListener.onPhotoTap();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The arrow passes this view to the listener; any other clicked view, including the video
        // surface and cover, is reported as a photo tap.
        if(v.getId() == R.id.item_media_display_arrow_view) {
            if(mListener != null) {
                mListener.onArrowTap(this);
            }
        } else {
            if(mListener != null) {
                mListener.onPhotoTap();
            }
        }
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
    public boolean onLongClick(View v) {
        // The listener's result decides whether the long click is consumed; with no listener it is
        // not.
        if(mListener != null) {
            return mListener.onPhotoLongClick();
        }
        return false;
    }

    @Override
    public VideoView getVideoPlayer() {
        return mVideoView;
    }

    @Override
    public long getVideoDuration() {
        // MediaControlView uses this as the seek bar maximum and compares it with player
        // positions; it is 0 before init.
        return mMediaInfo != null ? mMediaInfo.getDuration() : 0;
    }

    public String getSourcePath() {
        // Only videos have a source. A copy found through LocalCache is preferred; otherwise the
        // path comes from HttpCache for the server's download URL joined with the source name.
        // Anything else gets an empty string.
        if(mMediaInfo != null && mMediaInfo.getType() == 2) {
            String localPath = LocalCache.video(mMediaInfo.getSource());
            if(FileUtils.exists(localPath)) {
                return localPath;
            } else {
                return HttpCache.getPath(Server.getDownloadUrl() + "/" + mMediaInfo.getSource());
            }
        }
        return "";
    }

    @Override
    public void onStopPlay() {
        // Puts a video back into its init state: cover and arrow visible, surface hidden, spinner
        // stopped.
        mVideoView.setVisibility(View.GONE);
        mCoverView.setVisibility(View.VISIBLE);
        mArrowView.setVisibility(View.VISIBLE);
        dismissLoading();
    }

    @Override
    public void onStartPlay() {
        String localPath = getSourcePath();
        // The cover stays visible over the surface and the spinner runs until buffering begins;
        // the arrow is hidden so it cannot be pressed again while loading.
        mVideoView.setVideoPath(localPath);
        mVideoView.setVisibility(View.VISIBLE);
        mCoverView.setVisibility(View.VISIBLE);
        mArrowView.setVisibility(View.GONE);
        showLoading();
    }

    @Override
    public void onVideoPrepared() {
        // The spinner is not dismissed here; it stays until stopBuffering or onStopPlay.
        mArrowView.setVisibility(View.GONE);
    }

    @Override
    public void startBuffering() {
        mVideoView.setVisibility(View.VISIBLE);
        // Within the playback path this is the only place the cover is hidden, revealing the video
        // surface.
        mCoverView.setVisibility(View.GONE);
        showLoading();
    }

    @Override
    public void stopBuffering() {
        dismissLoading();
    }

    private void showLoading() {
        if(mLoadingView != null) {
            mLoadingView.setVisibility(VISIBLE);

                // Each call starts a fresh animation turning about the view's center once every
                // 800 ms; it repeats until dismissLoading clears it.
                RotateAnimation mAnimation = new RotateAnimation(0f, 359f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                mAnimation.setRepeatCount(Animation.INFINITE);
                mAnimation.setDuration(800);
                mLoadingView.startAnimation(mAnimation);
        }
    }

    private void dismissLoading() {
        if(mLoadingView != null) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(GONE);
        }
    }
}
