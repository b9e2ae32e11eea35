/*
 * Shows a media item's image in an ImageView and reports once through a LoadCallback whether the
 * load worked. load stores the callback and view, then arms a 200 ms timer that reports success
 * before it starts the image load. The load reads the local file if it exists, and otherwise
 * fetches the remote URL for the given surface. Whichever finishes first, the timer or the load
 * listener, clears mCallback after reporting, so the other one finds it null and stays silent.
 */
package com.zennono.hula.media.common;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleDrawableListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.FileUtils;

public class MediaDisplayLoader {

    public interface LoadCallback {

        void onLoadFinish(boolean isFinish);
    }

    /**
     * Timer fallback: if the image has not arrived within the delay, this still reports true so
     * the caller is not kept waiting.
     */
    private Runnable mLoadRunnable = () -> {
        if (this.mCallback != null) {
            this.mCallback.onLoadFinish(true);
            this.mCallback = null;
        }
    };

    private ImageView mImageView;
    private LoadCallback mCallback;

    public void load(ImageView imageView,
                     MediaInfo mediaInfo,
                     String surface,
                     LoadCallback callback) {
        // One instance tracks a single load; calling load again replaces the callback and view
        // from any earlier call.
        mCallback = callback;
        mImageView = imageView;
        mImageView.postDelayed(mLoadRunnable, 200);
        startLoad(imageView, mediaInfo, surface);
    }

    private void startLoad(ImageView imageView,
                           MediaInfo mediaInfo,
                           String surface) {
        // A file found on disk takes priority over the network URL, and the surface argument is
        // used only on the remote path.
        if (FileUtils.exists(mediaInfo.getFile())) {
            ImageLoader.loadLocal(imageView.getContext(),
                    mediaInfo.getFile(),
                    imageView,
                    newListener());
        } else {
            ImageLoader.loadDisplaySurface(imageView.getContext(),
                    mediaInfo.getUrl(),
                    surface,
                    imageView,
                    newListener());
        }
    }

    private SimpleDrawableListener newListener() {
        return new SimpleDrawableListener() {

            @Override
            public void onResourceLoad(Drawable drawable) {
                // Both branches cancel the pending timer so it cannot report a second time; only
                // the reported flag differs, false for a null drawable and true otherwise.
                if (drawable == null) {
                    if (mImageView != null) {
                        mImageView.removeCallbacks(mLoadRunnable);
                        mImageView = null;
                    }
                    if (mCallback != null) {
                        mCallback.onLoadFinish(false);
                        mCallback = null;
                    }
                } else {
                    if (mImageView != null) {
                        mImageView.removeCallbacks(mLoadRunnable);
                        mImageView = null;
                    }
                    if (mCallback != null) {
                        mCallback.onLoadFinish(true);
                        mCallback = null;
                    }
                }
            }
        };
    }
}
