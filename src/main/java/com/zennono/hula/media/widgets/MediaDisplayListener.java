package com.zennono.hula.media.widgets;

/**
 * Taps on a MediaDisplayView page.
 */
public interface MediaDisplayListener {

    /** The play arrow of a video page. */
    void onArrowTap(VideoDisplayView view);

    void onPhotoTap();

    /** True when the long press was handled. */
    boolean onPhotoLongClick();
}
