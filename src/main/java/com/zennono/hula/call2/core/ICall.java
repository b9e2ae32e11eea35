package com.zennono.hula.call2.core;

import android.content.Context;

import java.util.List;

/**
 * One call as the screens, the floating window and CallManager see it. States: 1 preparing,
 * 2 phoning, 3 calling (ringing here), 4 talking, 5 connecting (joining a group call), 6 finishing.
 * Settings: "screen", "mute_audio", "video" (0 off / 1 on, or the uid shown large).
 */
public interface ICall {

    int getType();

    int getState();

    int getTarget();

    String getChatId();

    List<Integer> getMemberList();

    long getCallTime();

    int getSetting(String key);

    void setSetting(String key, int value);

    void updateSetting(String key);

    void toggleToAudio(boolean check);

    void setMemberState(int uid, int mode);

    void setVideoState(int uid, int mode);

    int getMemberState(int uid);

    int getVideoState(int uid);

    int getAudioState(int uid);

    boolean isSelf(String uid);

    void startPrepare(String callId, String uniqueId, List<Integer> memberList);

    void startJoining(String callId, String uniqueId, List<Integer> memberList);

    void startPhoning();

    void startCalling();

    void startAddMember(List<Integer> memberList);

    void startAnswer();

    void onHangup();

    void joinChannel();

    void onInviteEnd(String channelId, String account);

    void onInviteFailed(String channelId, String account);

    void onInviteRefused(String channelId, String account, int code);

    void onInviteStop(String channelId, String account);

    void onInviteAccepted(String channelId, String account);

    void onMaximize();

    void onMinimize();

    void startActivity(Context context);
}
