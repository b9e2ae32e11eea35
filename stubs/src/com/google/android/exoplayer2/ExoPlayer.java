// Stand-in for com.google.android.exoplayer2.ExoPlayer (Google Maven only): the members the app
// calls. SimpleExoPlayer hands them on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

public interface ExoPlayer {

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ALL = 2;

    /** Plays once prepared while true; false pauses. */
    void setPlayWhenReady(boolean playWhenReady);

    void stop();

    void release();
}
