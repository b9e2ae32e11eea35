package com.zennono.hula.media.widgets;

import android.widget.VideoView;

/**
 * A page that can play a video: MediaControlView drives its VideoView and tells it the play state.
 */
public interface VideoDisplayView {

    VideoView getVideoPlayer();

    /** In milliseconds. */
    long getVideoDuration();

    void onStartPlay();

    void onStopPlay();

    void onVideoPrepared();

    void startBuffering();

    void stopBuffering();
}
