package com.zennono.hula.core.tools;

public interface AudioPlayerListener {

    /**
     * error is true when the player failed, false when the clip played to its end.
     */
    void onAudioPlayFinish(boolean error);
}
