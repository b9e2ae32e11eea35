package com.zennono.hula.media.player;

public interface IMediaPlayer {

    void startPlay();

    void pausePlay();

    /** Stops and releases the player; it can't be started again. */
    void stopPlay();
}
