package com.zennono.hula.call2.core;

import android.content.Context;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CheckBlacklistRespData;
import com.zennono.hula.core.data.CheckUserFriendRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.rtc.RtcManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One-to-one call. mType 2 is audio; any other value configures video.
 */
public class CallS extends Call {

    private int mType;

    CallS(int type, CallListener listener) {
        super(listener);
        mType = type;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void startPrepare(String callId, String uniqueId, List<Integer> uids) {
        // The unique ID is parsed as the peer's uid and becomes the only member. The RTC engine is
        // created here, so this must run before any channel join.
        super.startPrepare(callId, uniqueId, uids);
        //通话ID
        setCallId(callId);
        //会话ID
        setChatId(uniqueId);
        //对方用户ID
        setTarget(StringUtils.parseInt(uniqueId));
        //成员数组
        addMember(getTarget());
        //初始化
        initRtcParams();
    }

    @Override
    public void startActivity(Context context) {
        super.startActivity(context);
        //跳转界面
        Navigation.startSingleCallActivity(context);
    }

    @Override
    public void startPhoning() {
        super.startPhoning();
        //验证关系
        postRunnable(this::verifyRelation, 1000L);
    }

    /**
     * Type 2 disables video, routes sound to the earpiece and mutes local video; other types
     * enable video on the speaker. Also rerun by toggleToAudio.
     */
    private void initRtcParams() {
        //创建引擎
        RtcManager.createCallEngine(mRtcHandler);
        //音频开启
        RtcManager.enableAudio();
        //视频开关、扬声器开关、视频开关
        if (mType == 2) {
            RtcManager.disableVideo();
            RtcManager.setSpeakerphone(false);
            RtcManager.muteLocalVideo(true);
        } else {
            RtcManager.enableVideo();
            RtcManager.setSpeakerphone(true);
            RtcManager.muteLocalVideo(false);
        }
        //音频开启
        RtcManager.muteLocalAudio(false);
        //音频强度提示
        RtcManager.enableAudioIndication(0);
    }

    /**
     * 关系判定
     */
    private void verifyRelation() {
        if (!Relation.isFriend(getTarget())) {
            CallEvent callEvent = new CallEvent();
            callEvent.setId(602);
            callEvent.put("uid", getTarget());
            callEvent.put("type", getType());
            EventBus.getDefault().post(callEvent);
            notifyFinish();
        } else if (Relation.inBlacklist(getTarget())) {
            CallEvent callEvent = new CallEvent();
            callEvent.setId(603);
            callEvent.put("uid", getTarget());
            callEvent.put("type", getType());
            EventBus.getDefault().post(callEvent);
            notifyFinish();
        } else {
            checkFriends();
        }
    }

    /**
     * 检测好友
     */
    private void checkFriends() {
        CommonGeneralReqData postData = CommonGeneralReqData.newInstance();
        postData.put("uid", JsonUtils.buildArray(getTarget()));
        API.userApi((call, response) -> {
            // A response that arrives once the state is 6 is dropped, so no event or finish fires
            // for an already ended call.
            if (getState() == 6) {
                return;
            }
            if (response.isSuccess()) {
                CheckUserFriendRespData respData = (CheckUserFriendRespData) response;
                if (respData.getArray().get(getTarget())) {
                    //检测黑名单
                    checkBlacklist();
                } else {
                    CallEvent callEvent = new CallEvent();
                    callEvent.setId(602);
                    callEvent.put("uid", getTarget());
                    callEvent.put("type", getType());
                    EventBus.getDefault().post(callEvent);
                    notifyFinish();
                }
            } else {
                CallEvent callEvent = new CallEvent();
                callEvent.setId(604);
                callEvent.put("uid", getTarget());
                EventBus.getDefault().post(callEvent);
                notifyFinish();
            }
        }, (byte) 109, postData);
    }

    /**
     * 检测黑名单
     */
    private void checkBlacklist() {
        CommonGeneralReqData postData = CommonGeneralReqData.newInstance();
        postData.put("uid", JsonUtils.buildArray(getTarget()));
        API.userApi((call, response) -> {
            if (getState() == 6) {
                return;
            }
            if (response.isSuccess()) {
                CheckBlacklistRespData respData = (CheckBlacklistRespData) response;
                if (!respData.getArray().get(getTarget())) {
                    // State 2 must be set before joining: the invite callbacks below act only in
                    // state 2.
                    setState(2);
                    //邀请通话
                    joinChannel();
                } else {
                    CallEvent callEvent = new CallEvent();
                    callEvent.setId(603);
                    callEvent.put("uid", getTarget());
                    callEvent.put("type", getType());
                    EventBus.getDefault().post(callEvent);
                    notifyFinish();
                }
            } else {
                CallEvent callEvent = new CallEvent();
                callEvent.setId(604);
                callEvent.put("uid", getTarget());
                EventBus.getDefault().post(callEvent);
                notifyFinish();
            }
        }, (byte) 108, postData);
    }

    /**
     * Every code records a call message under the caller's uid (self if we dialed, else the peer).
     * Codes 2 and 8 are stored unread; all others are stored read.
     */
    @Override
    public void sendMessage(int callCode) {
        super.sendMessage(callCode);
        switch (callCode) {
            case 1:
                sendMessage(isCaller() ? AppData.getUid() : getTarget(), callCode, true);
                break;
            case 2:
                sendMessage(isCaller() ? AppData.getUid() : getTarget(), callCode, false);
                break;
            case 3:
                sendMessage(isCaller() ? AppData.getUid() : getTarget(), callCode, true);
                break;
            case 4:
                sendMessage(isCaller() ? AppData.getUid() : getTarget(), callCode, true);
                break;
            case 5:
                sendMessage(isCaller() ? AppData.getUid() : getTarget(), callCode, true);
                break;
            case 6:
                sendMessage(isCaller() ? AppData.getUid() : getTarget(), callCode, true);
                break;
            case 7:
                sendMessage(isCaller() ? AppData.getUid() : getTarget(), callCode, true);
                break;
            case 8:
                sendMessage(isCaller() ? AppData.getUid() : getTarget(), callCode, false);
                break;
        }
    }

    private void sendMessage(int uid, int code, boolean readed) {
        IMExtend extend = IM.buildCallExtend(getType(), code, getCallTime());
        IMMessage message = IM.buildCall(getChatId(), 1, uid, readed, extend);
        IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
        // A first message for this chat creates a chat entry and posts 1440; otherwise the last
        // message and sort key are updated and 1442 is posted.
        if (!IMChatDBManager.getInstance().exists(AppData.getUid(), getChatId())) {
            Chat chatStub = new Chat();
            chatStub.setChatId(getChatId());
            chatStub.setChatType(1);
            chatStub.setMoId(message.getMoid());
            chatStub.setUnreadCount(0);
            chatStub.setSortKey(message.getTime());
            chatStub.setTop(0L);
            chatStub.setState(0);
            IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chatStub, 0);
            IMEvent imEvent = new IMEvent();
            imEvent.setId(1440);
            imEvent.put("chatId", getChatId());
            imEvent.put("chatType", 1);
            EventBus.getDefault().post(imEvent);
        } else {
            IMChatDBManager.getInstance().updateMessage(AppData.getUid(), getChatId(), message.getMoid(), message.getTime());
            IMEvent imEvent = new IMEvent();
            imEvent.setId(1442);
            imEvent.put("chatId", getChatId());
            imEvent.put("moId", message.getMoid());
            imEvent.put("sortKey", message.getTime());
            EventBus.getDefault().post(imEvent);
        }
    }

    /**
     * 邀请失败
     *
     * @param key  通话ID
     * @param uid  用户ID
     */
    @Override
    public void onInviteFailed(String key, String uid) {
        super.onInviteFailed(key, uid);
        // Only a failure for this call and this peer while still dialing ends it, recorded as code
        // 7.
        if (isCurrent(key)
                && isTarget(uid)) {
            if (getState() == 2) {
                sendMessage(7);
                CallEvent callEvent = new CallEvent();
                callEvent.setId(601);
                EventBus.getDefault().post(callEvent);
                notifyFinish();
            }
        }
    }

    /**
     * 邀请拒绝
     *
     * @param key   通话ID
     * @param uid   用户ID
     * @param error 错误码
     */
    @Override
    public void onInviteRefused(String key, String uid, int error) {
        super.onInviteRefused(key, uid, error);
        if (isCurrent(key)
                && isTarget(uid)) {
            if (getState() == 2) {
                // Only refusal code 0 shows a toast and records code 4. Any other code, for
                // example busy, ends the call without a message.
                if (error == 0) {
                    if (getType() == 2) {
                        showToast(R.string.call_tip_user_refuse_audio_call);
                    } else {
                        showToast(R.string.call_tip_user_refuse_video_call);
                    }
                    sendMessage(4);
                }
                CallEvent callEvent = new CallEvent();
                callEvent.setId(609);
                callEvent.put("uid", uid);
                EventBus.getDefault().post(callEvent);
                notifyFinish();
            }
        }
    }

    /**
     * 邀请结束
     *
     * @param key 通话ID
     * @param uid 用户ID
     */
    @Override
    public void onInviteEnd(String key, String uid) {
        super.onInviteEnd(key, uid);
        // The uid is not checked here. A timeout records code 7 and posts 601; otherwise the end
        // records code 1 and posts 615.
        if (isCurrent(key)) {
            if (getState() == 2) {
                if (isTimeout()) {
                    sendMessage(7);
                    CallEvent callEvent = new CallEvent();
                    callEvent.setId(601);
                    EventBus.getDefault().post(callEvent);
                    notifyFinish();
                } else {
                    sendMessage(1);
                    CallEvent callEvent = new CallEvent();
                    callEvent.setId(615);
                    EventBus.getDefault().post(callEvent);
                    notifyFinish();
                }
            }
        }
    }

    /**
     * 邀请停止
     *
     * @param key 通话ID
     * @param uid 用户ID
     */
    @Override
    public void onInviteStop(String key, String uid) {
        super.onInviteStop(key, uid);
        if (isCurrent(key)) {
            // Only acts in state 3; other states ignore the stop.
            if (getState() == 3) {
                showToast(R.string.call_tip_user_handup);
                sendMessage(2);
                CallEvent callEvent = new CallEvent();
                callEvent.setId(610);
                EventBus.getDefault().post(callEvent);
                notifyFinish();
            }
        }
    }

    /**
     * 邀请接受
     *
     * @param key 通话ID
     * @param uid 用户ID
     */
    @Override
    public void onInviteAccepted(String key, String uid) {
        super.onInviteAccepted(key, uid);
        // Membership is checked instead of the call key. The pending call runnable is stopped
        // before joining the room.
        if (isMember(uid)
                && getState() == 2) {
            stopCallRunnable();
            joinRoom();
        }
    }

    /**
     * 对方加入
     *
     * @param uid 远程用户ID
     */
    @Override
    public void onUserChannelJoined(String uid) {
        super.onUserChannelJoined(uid);
    }

    /**
     * 对方离开
     *
     * @param uid 远程用户ID
     */
    @Override
    public void onUserChannelLeaved(String uid) {
        super.onUserChannelLeaved(uid);
        if (isTarget(uid)) {
            // The peer leaving maps state 2 to code 4 and event 609, state 3 to 2 and 610, and
            // state 4 to 6 and 611. Other states are ignored.
            switch (getState()) {
                case 2:
                    if (getType() == 2) {
                        showToast(R.string.call_tip_user_refuse_audio_call);
                    } else {
                        showToast(R.string.call_tip_user_refuse_video_call);
                    }
                    sendMessage(4);
                    CallEvent event1 = new CallEvent();
                    event1.setId(609);
                    EventBus.getDefault().post(event1);
                    notifyFinish();
                    break;
                case 3:
                    sendMessage(2);
                    CallEvent event2 = new CallEvent();
                    event2.setId(610);
                    EventBus.getDefault().post(event2);
                    notifyFinish();
                    break;
                case 4:
                    showToast(R.string.call_tip_user_handup);
                    sendMessage(6);
                    CallEvent event3 = new CallEvent();
                    event3.setId(611);
                    EventBus.getDefault().post(event3);
                    notifyFinish();
                    break;
            }
        }
    }

    /**
     * 视频转语音
     */
    @Override
    public void toggleToAudio(boolean refuse) {
        int state = getState();
        if (state == 2
                || state == 3
                || state == 4) {
            //父类切换
            super.toggleToAudio(refuse);
            //停止预览
            RtcManager.stopPreview();
            //语音通信
            mType = 2;
            //初始化
            initRtcParams();
            //更新悬浮窗
            CallAlertWindow.updateAlertWindow();
            //通知通话界面切换
            CallEvent callEvent = new CallEvent();
            callEvent.setId(627);
            // self carries the refuse flag; CallManager always passes false.
            callEvent.put("self", refuse);
            EventBus.getDefault().post(callEvent);
        }
    }
}
