/*
 * Adapts an ExoPlayer to IMediaPlayer by toggling play-when-ready to start or pause. Every call
 * does nothing if no player was supplied.
 */
package com.zennono.hula.media.player;

import com.google.android.exoplayer2.ExoPlayer;

public class AudioPlayer implements IMediaPlayer {

    private ExoPlayer mExoPlayer;

    public AudioPlayer(ExoPlayer exoPlayer) {
        mExoPlayer = exoPlayer;
    }

    @Override
    public void startPlay() {
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pausePlay() {
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void stopPlay() {
        // stop halts playback before release frees the player's resources.
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
        }
    }
}
