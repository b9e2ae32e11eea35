package com.zennono.hula.live.voiceLive;

/**
 * How a room tells its manager about its own lifecycle.
 */
interface VoiceRoomListener {

    void onEnterRoomFailed();

    void onRoomReconnected();

    void onRoomDisconnect();

    void updateRoomRanking();

    void updateRoomSilent();
}
