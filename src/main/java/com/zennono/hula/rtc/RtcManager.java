package com.zennono.hula.rtc;

import android.view.SurfaceView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Static front of the voice/video engine. One engine runs at a time, of one kind: 1 call, 2 voice
 * room, 3 game voice (0 = none); each kind has its own app id in Config. Creating another kind
 * destroys the running engine first. In a channel the RTC uid is the app uid.
 */
public class RtcManager {

    private static RtcEngine sEngine;
    private static int sEngineType;

    public static void createCallEngine(IRtcEngineEventHandler handler) {
        createEngine(1, Config.getAgoraAppId(), handler);
    }

    public static void createLiveEngine(IRtcEngineEventHandler handler) {
        createEngine(2, Config.getAgoraAppId2(), handler);
    }

    public static void createGameEngine(IRtcEngineEventHandler handler) {
        createEngine(3, Config.getAgoraAppId3(), handler);
    }

    /**
     * The same kind keeps its engine (and its first handler), as a call that switches to audio
     * creates its engine again.
     */
    private static synchronized void createEngine(int type, String appId, IRtcEngineEventHandler handler) {
        if (sEngine != null && sEngineType != type) {
            destroyEngine();
        }
        if (sEngine == null) {
            sEngine = RtcEngine.create(App.getContext(), appId, handler);
            // voice rooms broadcast (roles 1 broadcaster / 2 audience); calls and games talk
            sEngine.setChannelProfile(type == 2 ? 1 : 0);
        }
        sEngineType = type;
    }

    public static synchronized void destroyEngine() {
        if (sEngine != null) {
            RtcEngine.destroy();
            sEngine = null;
        }
        sEngineType = 0;
    }

    public static int getEngineType() {
        return sEngineType;
    }

    /**
     * True while an engine of another kind is running.
     */
    public static boolean conflicting(int type) {
        return sEngineType != 0 && sEngineType != type;
    }

    public static void joinChannel(String channelId) {
        if (sEngine != null) {
            sEngine.joinChannel(null, channelId, null, AppData.getUid());
        }
    }

    public static void leaveChannel() {
        if (sEngine != null) {
            sEngine.leaveChannel();
        }
    }

    public static boolean setClientRole(int role) {
        return sEngine != null && sEngine.setClientRole(role) == 0;
    }

    public static void enableAudio() {
        if (sEngine != null) {
            sEngine.enableAudio();
        }
    }

    public static void disableAudio() {
        if (sEngine != null) {
            sEngine.disableAudio();
        }
    }

    public static int muteLocalAudio(boolean muted) {
        return sEngine != null ? sEngine.muteLocalAudioStream(muted) : -1;
    }

    public static void muteRemoteAudio(int uid, boolean muted) {
        if (sEngine != null) {
            sEngine.muteRemoteAudioStream(uid, muted);
        }
    }

    public static int setSpeakerphone(boolean enabled) {
        return sEngine != null ? sEngine.setEnableSpeakerphone(enabled) : -1;
    }

    public static boolean isSpeakerphone() {
        return sEngine != null && sEngine.isSpeakerphoneEnabled();
    }

    /**
     * Volumes are reported every interval ms; 0 turns the reports off.
     */
    public static void enableAudioIndication(int interval) {
        if (sEngine != null) {
            sEngine.enableAudioVolumeIndication(interval, 3);
        }
    }

    public static boolean startAudioMixing(String file) {
        return sEngine != null && sEngine.startAudioMixing(file, false, false, 1) == 0;
    }

    public static boolean pauseAudioMixing() {
        return sEngine != null && sEngine.pauseAudioMixing() == 0;
    }

    public static boolean resumeAudioMixing() {
        return sEngine != null && sEngine.resumeAudioMixing() == 0;
    }

    public static void stopAudioMixing() {
        if (sEngine != null) {
            sEngine.stopAudioMixing();
        }
    }

    public static boolean setAudioMixingVolume(int volume) {
        return sEngine != null && sEngine.adjustAudioMixingVolume(volume) == 0;
    }

    public static void enableVideo() {
        if (sEngine != null) {
            sEngine.enableVideo();
        }
    }

    public static void disableVideo() {
        if (sEngine != null) {
            sEngine.disableVideo();
        }
    }

    public static void muteLocalVideo(boolean muted) {
        if (sEngine != null) {
            sEngine.muteLocalVideoStream(muted);
        }
    }

    public static void startPreview() {
        if (sEngine != null) {
            sEngine.startPreview();
        }
    }

    public static void stopPreview() {
        if (sEngine != null) {
            sEngine.stopPreview();
        }
    }

    public static void toggleCamera() {
        if (sEngine != null) {
            sEngine.switchCamera();
        }
    }

    public static SurfaceView getRenderView() {
        return RtcEngine.CreateRendererView(App.getContext());
    }

    public static void bindLocalVideo(SurfaceView view) {
        if (sEngine != null) {
            sEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        }
    }

    public static void unBindLocalVideo() {
        bindLocalVideo(null);
    }

    /**
     * The view may be null: the stream then has nowhere to show until bound again.
     */
    public static void bindRemoteVideo(SurfaceView view, int uid) {
        if (sEngine != null) {
            sEngine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
    }
}
