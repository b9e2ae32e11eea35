package com.zennono.hula.live.voiceLive;

import com.zennono.hula.core.data.VoiceRoomInfo;

/**
 * The voice room the user is in, and every room action that goes through the server.
 */
public interface IVoiceLiveManager {

    boolean isActivated();

    IVoiceLiveRoom getLiveRoom();

    int getRid();

    int getOwner();

    VoiceRoomInfo getRoomInfo();

    void enterLiveRoom(int rid);

    void switchLiveRoom(int rid);

    void exitLiveRoom();

    void onTakeSeat(int index);

    void onLeftSeat(int index);

    void kickOutSeat(int uid);

    void kickOutRoom(int uid);

    void onMinimize();

    void updateRoomSetting();

    void makeFriends(int uid);

    void sendGift(int uid, int itemId, int count);

    void setUserSilent(int uid);

    void followLiveRoom();

    void joinLiveRoom();

    void quitLiveRoom();
}
