package com.zennono.hula.media.widgets;

/**
 * Taps on a MediaPreviewView page.
 */
public interface MediaPreviewListener {

    /** The play arrow of a video. */
    void onArrowTap();

    void onPhotoTap();
}
