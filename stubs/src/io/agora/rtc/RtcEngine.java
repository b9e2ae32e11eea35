package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.io.File;

/**
 * Stand-in for the Agora RTC SDK's io.agora.rtc.RtcEngine (a native voice/video engine). This one
 * carries no audio or video: it keeps the channel, role and switch states it is given and reports
 * joining, leaving and role changes to its handler on the main thread. Methods return 0 for done
 * and a negative value for refused, as the SDK does.
 */
public class RtcEngine {

    private static RtcEngine sEngine;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler mEventHandler;
    private String mChannel;
    private int mRole = 1;
    private boolean mSpeakerphone;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * One engine per process: a second create returns the first engine until destroy.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sEngine == null) {
            sEngine = new RtcEngine(handler);
        }
        return sEngine;
    }

    public static synchronized void destroy() {
        sEngine = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || mChannel != null) {
            return -2;
        }
        mChannel = channelName;
        mHandler.post(() -> mEventHandler.onJoinChannelSuccess(channelName, optionalUid, 0));
        return 0;
    }

    public int leaveChannel() {
        if (mChannel != null) {
            mChannel = null;
            mHandler.post(() -> mEventHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        }
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    /**
     * 1 broadcaster, 2 audience. A change inside a channel is reported.
     */
    public int setClientRole(int role) {
        if (role != 1 && role != 2) {
            return -2;
        }
        int old = mRole;
        mRole = role;
        if (mChannel != null && old != role) {
            mHandler.post(() -> mEventHandler.onClientRoleChanged(old, role));
        }
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int disableAudio() {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    /**
     * Accepted only for a file that exists; nothing is played.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return filePath != null && new File(filePath).exists() ? 0 : -2;
    }

    public int pauseAudioMixing() {
        return 0;
    }

    public int resumeAudioMixing() {
        return 0;
    }

    public int stopAudioMixing() {
        return 0;
    }

    public int adjustAudioMixingVolume(int volume) {
        return volume >= 0 && volume <= 100 ? 0 : -2;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }
}
