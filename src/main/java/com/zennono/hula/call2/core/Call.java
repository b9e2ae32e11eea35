/*
 * Runs one call session on top of a signalling channel and an RTC engine, moving mState from
 * preparing or connecting, through calling (callee side) or phoning (caller side), to talking and
 * finally finishing. Entry points such as startCalling, startAnswer and onHangup act on the
 * signalling manager, whose join callbacks and the engine callbacks in mRtcHandler then advance
 * the state. Timers for waiting, unanswered calls, outgoing invites and the elapsed-time tick all
 * run on one main-thread Handler. The UI learns of changes only through numbered CallEvent posts
 * on EventBus, and notifyFinish tears everything down after a short delay before telling the
 * listener.
 */
package com.zennono.hula.call2.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalChannel;
import com.zennono.hula.rtc.SignalManager;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Call extends SignalChannel implements ICall {

    /**
     * Result codes put under the "code" key of the JSON attached to refuseInvite; this class sends
     * CODE_MEMBER_FULL, CODE_FAILED and CODE_TIMEOUT.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_OFFLINE = 1;
    public static final int CODE_EXISTS = 2;
    public static final int CODE_MEMBER_FULL = 3;
    public static final int CODE_USER_BUSY = 4;
    public static final int CODE_FAILED = 5;
    public static final int CODE_OCCUPIED = 6;
    public static final int CODE_TIMEOUT = 7;

    public static final int TYPE_VIDEO_CALL = 1;
    public static final int TYPE_AUDIO_CALL = 2;
    public static final int TYPE_GROUP_CALL = 3;

    public static final int STATE_PREPARING = 1;
    public static final int STATE_PHONING = 2;
    public static final int STATE_CALLING = 3;
    public static final int STATE_TALKING = 4;
    public static final int STATE_CONNECTING = 5;
    public static final int STATE_FINISHING = 6;

    /**
     * Message ids handed to sendMessage, whose body is empty in this class, so any effect they
     * have comes from an overriding subclass.
     */
    public static final int MSG_SINGLE_SELF_CANCELED = 1;
    public static final int MSG_SINGLE_USER_CANCELED = 2;
    public static final int MSG_SINGLE_SELF_REFUSED = 3;
    public static final int MSG_SINGLE_USER_REFUSED = 4;
    public static final int MSG_SINGLE_SELF_FINISH = 5;
    public static final int MSG_SINGLE_USER_FINISH = 6;
    public static final int MSG_SINGLE_NO_ANSWER = 7;
    public static final int MSG_SINGLE_FAILED = 8;

    public static final int MSG_GROUP_START_CALL = 0x803;
    public static final int MSG_GROUP_FINISH_CALL = 0x804;

    public static final int CMD_TOGGLE_TO_AUDIO = 0xA;

    static final long VERIFY_DELAYED = 1000;

    private static final String PREFIX = "call_";

    private static final String TAG = "Call";

    /**
     * CALLING_TIME bounds both the callee's unanswered ring (mCancelRunnable) and the caller's
     * outgoing invites (mCallRunnable); WAITING_TIME only triggers event 607; FINISH_DELAYED
     * defers teardown in notifyFinish.
     */
    private static final long CALLING_TIME = 30000;
    private static final long WAITING_TIME = 15000;
    private static final long FINISH_DELAYED = 1000;

    private int mState;
    private String mChatId;
    private int mTarget;

    private boolean mCaller;
    private boolean mTimeout;
    private boolean mMinimize;

    private long mCallTime;
    private long mStartTime;

    /**
     * Built on the main looper, so every timer and posted task, including the teardown in
     * notifyFinish, runs on the UI thread.
     */
    private Handler mHandler;
    private CallListener mListener;
    private List<Integer> mMembers;
    /**
     * Per-call integer flags read through getSetting; absent keys read as 0.
     */
    private Map<String, Integer> mSettings;
    /**
     * Keyed by uid: mAudioArray is rebuilt on each volume callback, while the video and member
     * arrays keep whatever setVideoState and setMemberState last stored.
     */
    private SparseIntArray mAudioArray;
    private SparseIntArray mVideoArray;
    private SparseIntArray mMemberArray;

    Call(CallListener listener) {
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
        mMembers = new ArrayList<>();
        mSettings = new HashMap<>();
        mAudioArray = new SparseIntArray();
        mVideoArray = new SparseIntArray();
        mMemberArray = new SparseIntArray();
    }

    void postRunnable(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    void postRunnable(Runnable runnable, long delayMillis) {
        if (mHandler != null) {
            mHandler.postDelayed(runnable, delayMillis);
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public int getTarget() {
        return mTarget;
    }


    @Override
    public String getChatId() {
        return mChatId;
    }

    @Override
    public List<Integer> getMemberList() {
        return mMembers;
    }

    public boolean isCaller() {
        return mCaller;
    }

    public boolean isTimeout() {
        return mTimeout;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setTarget(int target) {
        mTarget = target;
    }

    public void setCallId(String callId) {
        // Appends the numeric type to the id, so with getType() returning 0 here a call id "42"
        // becomes channel "call_420"; a subclass returning another type gets a different channel
        // for the same call id.
        setChannelId(PREFIX + callId + getType());
    }

    public void setChatId(String chatId) {
        mChatId = chatId;
    }

    @Override
    public long getCallTime() {
        return mCallTime;
    }

    @Override
    public int getSetting(String key) {
        // Returns 0 both for a missing key and for a key mapped to null, so callers cannot tell
        // the two apart from an explicit 0.
        if (mSettings.containsKey(key)) {
            Integer value = mSettings.get(key);
            if (value != null) {
                return value;
            }
        }
        return 0;
    }

    @Override
    public void setSetting(String key, int value) {
        mSettings.put(key, value);
    }

    @Override
    public void updateSetting(String key) {
        // Flips between 0 and 1: a stored 0 or missing key becomes 1, and any non-zero value such
        // as 5 becomes 0.
        int value = getSetting(key) == 0 ? 1 : 0;
        setSetting(key, value);
    }

    @Override
    public void toggleToAudio(boolean check) {
        // With check false nothing is sent; the command goes only to mTarget, carrying the channel
        // id so the receiver can match it to its call.
        if (check) {
            JSONObject object = new JSONObject();
            JsonUtils.put(object, "channel", getChannelId());
            JsonUtils.put(object, "cmd", CMD_TOGGLE_TO_AUDIO);
            SignalManager.getInstance().sendMessage(getTarget(), object.toString());
        }
    }

    private void setMembers(List<Integer> members) {
        // A null list keeps the current members but still appends the own uid, so after any call
        // the list holds the local user at least once.
        if (mMembers != null) {
            if (members != null) {
                mMembers.clear();
                mMembers.addAll(members);
            }
            // 保证包含自己
            Integer uid = AppData.getUid();
            if (!mMembers.contains(uid)) {
                mMembers.add(uid);
            }
        }
    }

    public void addMember(int uid) {
        // Ignores uids of zero or below and uids already present, keeping the list free of
        // duplicates.
        if (mMembers != null && uid > 0) {
            if (!mMembers.contains(uid)) {
                mMembers.add(uid);
            }
        }
    }

    boolean isMember(String uid) {
        if (!StringUtils.isEmpty(uid) && mMembers != null) {
            // Compares by the parsed integer, so an empty or null string answers false without
            // parsing.
            return mMembers.contains(StringUtils.parseInt(uid));
        }
        return false;
    }

    void removeMember(Integer uid) {
        if (mMembers != null) {
            // The parameter is an Integer, so List.remove(Object) removes that uid by value;
            // passing an int would instead select remove(int) and remove by index.
            mMembers.remove(uid);
        }
    }

    @Override
    public void setMemberState(int uid, int mode) {
        if (mMemberArray != null) {
            mMemberArray.put(uid, mode);
        }
    }

    @Override
    public void setVideoState(int uid, int mode) {
        if (mVideoArray != null) {
            mVideoArray.put(uid, mode);
        }
    }

    @Override
    public int getMemberState(int uid) {
        int id = AppData.getUid();
        // The local user is always reported as state 1; other uids fall back to 0 because
        // SparseIntArray.get returns 0 for absent keys.
        if (id == uid) {
            return 1;
        }
        return mMemberArray != null ?
                mMemberArray.get(uid) : 0;
    }

    @Override
    public int getVideoState(int uid) {
        return mVideoArray != null ?
                mVideoArray.get(uid) : 0;
    }

    @Override
    public int getAudioState(int uid) {
        return mAudioArray != null ?
                mAudioArray.get(uid) : 0;
    }


    @Override
    public boolean isSelf(String uid) {
        return StringUtils.equals(uid, AppData.getUid());
    }

    public boolean isTarget(String from) {
        return mTarget == StringUtils.parseInt(from);
    }

    public boolean isNobody() {
        // Since setMembers always adds the own uid, a size below 2 means the local user is alone;
        // a null list answers false.
        return mMembers != null && mMembers.size() < 2;
    }

    @Override
    public void startPrepare(String deviceId, String account, List<Integer> memberList) {
        mState = STATE_PREPARING;
        setMembers(memberList);
    }

    @Override
    public void startJoining(String chatId, String account, List<Integer> memberList) {
        mChatId = chatId;
        mState = STATE_CONNECTING;
        setMembers(memberList);
    }

    @Override
    public void startPhoning() {
        // Only marks this side as the caller; mState is left unchanged here.
        mCaller = true;
    }

    @Override
    public void startCalling() {
        // Arms the auto-refuse timer before joining, so if startAnswer never cancels it the call
        // is refused with CODE_TIMEOUT after 30 seconds.
        mState = STATE_CALLING;
        postRunnable(mCancelRunnable, CALLING_TIME);
        joinChannel();
    }

    @Override
    public void startAddMember(List<Integer> memberList) {
        // Ignored unless phoning or talking; unlike addMember, the new uids are appended without
        // filtering duplicates.
        if (mState == STATE_PHONING || mState == STATE_TALKING) {
            mMembers.addAll(memberList);
            // 更新列表
            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
            // 邀请
            startInviting(memberList);
            // 开启结束定时器
            postRunnable(mCallRunnable, CALLING_TIME);
        }
    }

    @Override
    public void startAnswer() {
        Logger.error(TAG, "onSelfAnswer - 应答");
        // Answering only counts while still ringing; in any other state the call does nothing.
        if (mState == STATE_CALLING) {
            // With 9 or more members, e.g. 9, the invite is refused with CODE_MEMBER_FULL instead
            // of joining; joinRoom applies the same limit to the server-side count.
            if (mMembers != null && mMembers.size() >= 9) {
                // 群聊人数不得超过最大限制
                String content = JsonUtils.buildJson("code", CODE_MEMBER_FULL).toString();
                SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), content);
                notifyFinish();
            } else {
                // The auto-refuse timer must be cleared first, or mCancelRunnable would still
                // refuse and finish the call 30 seconds after ringing began.
                stopCancelRunnable();
                SignalManager.getInstance().acceptInvite(getChannelId(), String.valueOf(getTarget()));
                joinRoom();
            }
        }
    }

    @Override
    public void onHangup() {
        // Each state undoes only what it has set up; STATE_FINISHING has no case, so hanging up
        // again after notifyFinish does nothing.
        switch (mState) {
            case STATE_PREPARING:
                notifyFinish();
                break;
            case STATE_PHONING:
                // The caller only withdraws its invites here and does not call notifyFinish in
                // this branch.
                stopInvite();
                break;
            case STATE_CALLING:
                // Refuses with null content, so the caller receives no result code, unlike the
                // timeout and member-full refusals.
                SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), null);
                SignalManager.getInstance().leaveChannel();
                sendMessage(MSG_SINGLE_SELF_REFUSED);
                CallEvent refused = new CallEvent();
                refused.setId(608);
                EventBus.getDefault().post(refused);
                notifyFinish();
                break;
            case STATE_TALKING:
                sendMessage(MSG_SINGLE_SELF_FINISH);
                SignalManager.getInstance().leaveChannel();
                CallEvent finished = new CallEvent();
                finished.setId(612);
                EventBus.getDefault().post(finished);
                notifyFinish();
                break;
            case STATE_CONNECTING:
                SignalManager.getInstance().leaveChannel();
                notifyFinish();
                break;
        }
    }


    @Override
    public void joinChannel() {
        // Registers this object under the channel id with the signalling manager before joining,
        // so the join outcome arrives in onSelfJoinChannelSuccess or onSelfJoinChannelFailed
        // below.
        SignalManager.getInstance().bindChannel(getChannelId(), this);
        SignalManager.getInstance().joinChannel();
    }

    private void startInviting(List<Integer> members) {
        // One payload with the sender, chat id, type and the whole list is built once and sent to
        // every member except the local user; for members [5, 7, self] invites go to 5 and 7.
        if (members != null) {
            // 通话邀请
            JSONObject object = new JSONObject();
            JsonUtils.put(object, "sender", AppData.getUid());
            JsonUtils.put(object, "chatId", getChatId());
            JsonUtils.put(object, "type", getType());
            JsonUtils.put(object, "array", JsonUtils.toJsonArr(members));
            String remoteInfo = object.toString();
            for (int self : members) {
                if (self != AppData.getUid()) {
                    SignalManager.getInstance().startInvite(String.valueOf(self), remoteInfo);
                }
            }
        }
    }

    void joinRoom() {
        // The count arrives asynchronously, so the state checked in the callback is whatever it is
        // when the reply lands; fewer than 9 members lets the RTC join proceed.
        SignalManager.getInstance().queryMemberNum((key, code, data) -> {
            if (SignalManager.parseMemberNum(data) < 9) {
                RtcManager.joinChannel(getChannelId());
            } else {
                // 群聊人数不得超过最大限制
                switch (mState) {
                    // A callee over the limit refuses with CODE_MEMBER_FULL but this branch
                    // neither leaves the channel nor finishes.
                    case STATE_CALLING:
                        String content = JsonUtils.buildJson("code", CODE_MEMBER_FULL).toString();
                        SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), content);
                        break;
                    case STATE_CONNECTING:
                        CallEvent event = new CallEvent();
                        event.setId(626);
                        EventBus.getDefault().post(event);
                        SignalManager.getInstance().leaveChannel();
                        notifyFinish();
                        break;
                    default:
                        Logger.error(TAG, "joinRoom state error", "state", mState);
                        break;
                }
            }
        });
    }

    @Override
    public void onSelfChannelLeaved(int code) {
        super.onSelfChannelLeaved(code);
    }

    @Override
    public void onUserChannelLeaved(String account) {
        super.onUserChannelLeaved(account);
    }

    @Override
    public void onSelfJoinChannelSuccess() {
        // The outcome depends on the state set before joinChannel; states without a case, such as
        // preparing, ignore the join.
        switch (mState) {
            case STATE_PHONING:
                sendMessage(MSG_GROUP_START_CALL);
                // The caller arms two timers together: event 607 at 15 seconds and invite
                // withdrawal at 30 seconds, and only then sends the invites.
                postRunnable(mWaitRunnable, WAITING_TIME);
                postRunnable(mCallRunnable, CALLING_TIME);
                startInviting(mMembers);
                // 请求已发送
                CallEvent phone = new CallEvent();
                phone.setId(605);
                EventBus.getDefault().post(phone);
                break;
            case STATE_CALLING:
                CallEvent call = new CallEvent();
                call.setId(606);
                EventBus.getDefault().post(call);
                break;
            case STATE_CONNECTING:
                // A joiner still has to pass the member-count check in joinRoom before entering
                // the RTC channel.
                joinRoom();
                break;
        }
    }


    @Override
    public void onSelfJoinChannelFailed(int code) {
        // The caller and joiner branches post the same event 613; the callee instead refuses with
        // CODE_FAILED so the inviter learns of the failure.
        switch (mState) {
            case STATE_PHONING:
                CallEvent event = new CallEvent();
                event.setId(613);
                EventBus.getDefault().post(event);
                notifyFinish();
                break;
            case STATE_CALLING:
                String content = JsonUtils.buildJson("code", CODE_FAILED).toString();
                SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), content);
                notifyFinish();
                break;
            case STATE_CONNECTING:
                CallEvent failed = new CallEvent();
                failed.setId(613);
                EventBus.getDefault().post(failed);
                notifyFinish();
                break;
        }
    }

    @Override
    public void onUserChannelJoined(String account) {
        super.onUserChannelJoined(account);
    }

    @Override
    public void onInviteEnd(String channelId, String account) {

    }

    @Override
    public void onInviteFailed(String channelId, String account) {

    }

    @Override
    public void onInviteRefused(String channelId, String account, int code) {

    }

    @Override
    public void onInviteStop(String channelId, String account) {

    }

    @Override
    public void onInviteAccepted(String channelId, String account) {

    }

    private void stopInvite() {
        if (mMembers != null) {
            // Mirrors startInviting, cancelling the invite for every member except the local user.
            for (int self : mMembers) {
                if (self != AppData.getUid()) {
                    SignalManager.getInstance().stopInvite(String.valueOf(self));
                }
            }
        }
    }

    private void stopWaitRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mWaitRunnable);
        }
    }

    public void stopCallRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCallRunnable);
        }
    }

    private void stopCancelRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCancelRunnable);
        }
    }

    private void startTimeRunnable() {
        if (mHandler != null) {
            // The start time is captured here, and any pending tick is removed before posting, so
            // only one self-repeating tick chain runs.
            mStartTime = SystemClock.elapsedRealtime();
            mHandler.removeCallbacks(mTimeRunnable);
            mHandler.post(mTimeRunnable);
        }
    }

    private void stopTimeRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeRunnable);
        }
    }

    public void notifyFinish() {
        // The state changes at once, so onHangup and onEnterRoom stop acting on this call even
        // though teardown waits for FINISH_DELAYED.
        mState = STATE_FINISHING;
        // 延时释放资源
        postRunnable(() -> {
            RtcManager.leaveChannel();
            RtcManager.destroyEngine();
            SignalManager.getInstance().leaveChannel();
            SignalManager.getInstance().unbindChannel();
            CallAlertWindow.dismissAlertWindow();
            // Clears every pending task on the handler, including the timers, the tick and any
            // second teardown posted by a repeated notifyFinish, so onCallFinish is delivered at
            // most once.
            mHandler.removeCallbacksAndMessages(null);
            if (mListener != null) {
                mListener.onCallFinish();
                // Dropping the listener after the callback also keeps any later teardown from
                // notifying it again.
                mListener = null;
            }
        }, FINISH_DELAYED);
    }

    private Runnable mWaitRunnable = () -> {
        CallEvent event = new CallEvent();
        event.setId(607);
        EventBus.getDefault().post(event);
    };

    private Runnable mCallRunnable = () -> {
        // Caller side: marks the call as timed out and withdraws outstanding invites, but leaves
        // the call itself running.
        mTimeout = true;
        stopInvite();
    };

    private Runnable mCancelRunnable = () -> {
        // Callee side: fires when the ring was not answered within CALLING_TIME and no startAnswer
        // removed it, refusing with CODE_TIMEOUT and finishing the call.
        String content = JsonUtils.buildJson("code", CODE_TIMEOUT).toString();
        SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), content);
        sendMessage(MSG_SINGLE_USER_CANCELED);
        CallEvent event = new CallEvent();
        event.setId(610);
        EventBus.getDefault().post(event);
        SignalManager.getInstance().leaveChannel();
        notifyFinish();
    };

    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time comes from the monotonic clock, so a start at 10000 ms and a tick at
            // 73500 ms give 63500 ms regardless of wall-clock changes.
            mCallTime = SystemClock.elapsedRealtime() - mStartTime;
            // 1000毫秒刷新一次
            CallEvent event = new CallEvent();
            event.setId(617);
            EventBus.getDefault().post(event);
            CallAlertWindow.updateAlertTime();
            // Re-posts itself, so it keeps running until stopTimeRunnable or the handler clearing
            // in notifyFinish removes it.
            postRunnable(this, 1000);
        }
    };

    /******************** 声网回调 ********************/

    IRtcEngineEventHandler mRtcHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            // A rejoin goes through the same path as a first join; onEnterRoom only acts from a
            // pre-talking state, so a rejoin while talking does not restart the timer.
            onEnterRoom(channel, uid);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            onEnterRoom(channel, uid);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            onUserEnter(uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            onUserExit(uid);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            CallEvent event = new CallEvent();
            event.setId(618);
            // Flags the link as bad when either direction exceeds 3; tx 4 with rx 1 gives true,
            // while 3 and 3 give false.
            event.put("bad", txQuality > 3 || rxQuality > 3);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            super.onUserMuteVideo(uid, muted);
            onUserVideo(uid, muted);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // The array is rebuilt before the events are sent, so each event reflects only this
            // callback's speakers.
            onAudioVolumeUpdated(speakers, totalVolume);
            // one event per speaker, as the group screen marks each speaker
            for (int i = 0; i < mAudioArray.size(); i++) {
                CallEvent event = new CallEvent();
                event.setId(619);
                event.put("userId", mAudioArray.keyAt(i));
                event.put("volume", mAudioArray.valueAt(i));
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // A decoded first frame is treated the same as an unmute of that uid's video.
            onUserVideo(uid, false);
        }
    };

    /**
     * onUserEnter, onUserExit and onUserVideo receive the engine callbacks but are empty in this
     * class.
     */
    public void onUserEnter(int uid) {

    }

    public void onUserExit(int uid) {

    }

    public void onUserVideo(int uid, boolean muted) {

    }

    private void onEnterRoom(String channel, int uid) {
        // Only the local user's join on this call's own channel counts; joins for other channels
        // or uids are ignored.
        if (isCurrent(channel) && uid == AppData.getUid()) {
            if (mState == STATE_PHONING || mState == STATE_CALLING || mState == STATE_CONNECTING) {
                // Sets "screen" to 1 and switches to talking before starting the tick, so the
                // elapsed time is measured from entering the room.
                setSetting("screen", 1);
                mState = STATE_TALKING;
                stopWaitRunnable();
                startTimeRunnable();
                updateMemberList();
                CallEvent event = new CallEvent();
                event.setId(614);
                EventBus.getDefault().post(event);
                // Posted rather than called directly, so the alert window is refreshed on the main
                // thread even when the engine callback arrives on another thread.
                postRunnable(CallAlertWindow::updateAlertWindow);
            }
        }
    }

    public void sendMessage(int msg) {

    }

    private void updateMemberList() {
        SignalManager.getInstance().queryMemberList((key, code, data) -> {
            // The server's list replaces the local one, and setMembers re-adds the own uid if the
            // server omitted it.
            List<Integer> members = SignalManager.parseMembers(data);
            setMembers(members);
            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
        });
    }

    private void onAudioVolumeUpdated(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        if (mAudioArray != null) {
            mAudioArray.clear();
            if (speakers != null && speakers.length > 0) {
                for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
                    // For the uid-0 entry the callback's totalVolume is stored under the own uid,
                    // rather than that entry's own volume field.
                    if (speaker.uid == 0) {
                        // 为0时代表自己的音量大小
                        mAudioArray.put(AppData.getUid(), totalVolume);
                    } else {
                        mAudioArray.put(speaker.uid, speaker.volume);
                    }
                }
            }
        }
    }

    @Override
    public void onMaximize() {
        mMinimize = false;
    }

    @Override
    public void onMinimize() {
        mMinimize = true;
        // The toast appears only if the call is still minimized when the posted task runs;
        // maximizing first suppresses it.
        showToast(R.string.call_video_minimize_tip);
    }

    public void showToast(int resId) {
        postRunnable(() -> {
            if (mMinimize) {
                // Failures while reaching the top activity are caught and printed so a toast can
                // never break the call flow.
                try {
                    BaseActivity topActivity = App.getTopActivity();
                    if (topActivity != null) {
                        topActivity.showToast(resId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void startActivity(Context context) {

    }

}
