/*
 * Group-call variant of Call that sets up the RTC call engine with audio on and local video muted,
 * and opens the group call screen. After phoning starts, it waits 1000 and then filters the
 * members by local friend and blacklist checks, then by a server friend check and a server
 * blacklist check, posting a CallEvent for each member removed. If nobody is left, the call sends
 * message 2052, posts event 628 and finishes; otherwise it enters state 2 and joins the channel.
 * Invite, channel and RTC user callbacks then add or remove members and set member and video
 * states, posting event 616 to refresh listeners and finishing the call when the last other member
 * leaves.
 */
package com.zennono.hula.call2.core;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.zennono.hula.call.R;
import com.zennono.hula.core.App;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CallEventRespData;
import com.zennono.hula.core.data.CheckBlacklistRespData;
import com.zennono.hula.core.data.CheckUserFriendRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CallG extends Call {
    CallG(int type, CallListener listener) {
        super(listener);
    }

    @Override
    public void startPrepare(String callId, String chatId, List<Integer> members) {
        super.startPrepare(callId, chatId, members);

        setCallId(callId);
        setChatId(callId);
        // The chatId argument is parsed to an int and becomes the target that
        // onUserChannelLeaved() compares against in state 3.
        setTarget(StringUtils.parseInt(chatId));
        initRtcParams();
    }

    @Override
    public void startJoining(String callId, String chatId, List<Integer> members) {
        super.startJoining(callId, chatId, members);

        // Unlike startPrepare(), this sets neither a chat id nor a target here.
        setCallId(callId);
        initRtcParams();
    }

    @Override
    public void startActivity(Context context) {
        super.startActivity(context);

        Navigation.startGroupCallActivity(context);
    }

    @Override
    public void startPhoning() {
        super.startPhoning();

        // The relation check runs through the base class's postRunnable, delayed by 1000.
        postRunnable(this::verifyRelation, 1000);
    }

    private void verifyRelation() {
        // Members are removed through the iterator while the list is walked. A non-friend gets
        // event 602 and then continue, so it is not also reported as blacklisted with 603. For
        // example, members [5, 7, 9] where 5 is not a friend and 7 is blacklisted leave [9] for
        // checkFriends().
        for (Iterator<Integer> iterator = getMemberList().iterator(); iterator.hasNext(); ) {
            int member = iterator.next();
            if (!Relation.isFriend(member)) {
                CallEvent event0 = new CallEvent();
                event0.setId(602);
                event0.put("uid", member);
                EventBus.getDefault().post(event0);

                iterator.remove();
                continue;
            }
            if (Relation.inBlacklist(member)) {
                CallEvent event0 = new CallEvent();
                event0.setId(603);
                event0.put("uid", member);
                EventBus.getDefault().post(event0);

                iterator.remove();
            }
        }

        // An empty list ends the call at once with message 2052 and event 628. Otherwise the
        // server checks run.
        if (!isNobody()) {
            checkFriends();
        } else {
            postRunnable(() -> {
                sendMessage(2052);

                CallEvent event = new CallEvent();
                event.setId(628);
                EventBus.getDefault().post(event);

                notifyFinish();
            });
        }
    }

    private void checkFriends() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("uid", getMemberList());
        // Server friend check with request 109. A reply that comes after the call reached state 6
        // is ignored. SparseBooleanArray.get() returns false for absent keys, so a member missing
        // from the reply counts as a non-friend and is removed.
        API.userApi((code, resp) -> {
            if (getState() == 6) {
                return;
            }
            if (resp.isSuccess()) {
                CheckUserFriendRespData data1 = (CheckUserFriendRespData) resp;
                SparseBooleanArray array = data1.getArray();
                for (Iterator<Integer> iterator = getMemberList().iterator(); iterator.hasNext(); ) {
                    int member = iterator.next();
                    if (!array.get(member)) {
                        CallEvent event0 = new CallEvent();
                        event0.setId(602);
                        event0.put("uid", member);
                        EventBus.getDefault().post(event0);

                        iterator.remove();
                    }
                }
                if (isNobody()) {
                    postRunnable(() -> {
                        sendMessage(2052);

                        CallEvent event = new CallEvent();
                        event.setId(628);
                        EventBus.getDefault().post(event);

                        notifyFinish();
                    });
                } else {
                    checkBlacklist();
                }
            } else {
                // When the request fails, the whole call ends with message 2052 and event 604,
                // without any per-member events.
                sendMessage(2052);

                CallEvent event = new CallEvent();
                event.setId(604);
                EventBus.getDefault().post(event);

                notifyFinish();
            }
        }, (byte) 109, data);
    }

    private void checkBlacklist() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("uid", getMemberList());
        // Blacklist check with request 108, run only after the friend check leaves someone. Here
        // absent keys read false, so a member missing from the reply stays.
        API.userApi((code, resp) -> {
            if (getState() == 6) {
                return;
            }
            if (resp.isSuccess()) {
                CheckBlacklistRespData data1 = (CheckBlacklistRespData) resp;
                SparseBooleanArray array = data1.getArray();
                for (Iterator<Integer> iterator = getMemberList().iterator(); iterator.hasNext(); ) {
                    int member = iterator.next();
                    if (array.get(member)) {
                        CallEvent event0 = new CallEvent();
                        event0.setId(603);
                        event0.put("uid", member);
                        EventBus.getDefault().post(event0);

                        iterator.remove();
                    }
                }
                if (isNobody()) {
                    postRunnable(() -> {
                        sendMessage(2052);

                        CallEvent event = new CallEvent();
                        event.setId(628);
                        EventBus.getDefault().post(event);

                        notifyFinish();
                    });
                } else {
                    // State 2 is set before joinChannel(), so the callbacks that require state 2,
                    // such as onInviteAccepted(), act on the answers that follow.
                    setState(2);
                    joinChannel();
                }
            } else {
                sendMessage(2052);

                CallEvent event = new CallEvent();
                event.setId(604);
                EventBus.getDefault().post(event);

                notifyFinish();
            }
        }, (byte) 108, data);
    }

    /**
     * Audio and video are both enabled, but local video starts muted and the speakerphone off.
     * Audio indication is enabled with 1000.
     */
    private void initRtcParams() {
        RtcManager.createCallEngine(mRtcHandler);
        RtcManager.enableAudio();
        RtcManager.enableVideo();
        RtcManager.muteLocalAudio(false);
        RtcManager.muteLocalVideo(true);
        RtcManager.setSpeakerphone(false);
        RtcManager.enableAudioIndication(1000);
    }

    @Override
    public void sendMessage(int event) {
        super.sendMessage(event);

        // Only 2051 and 2052 are also sent through the message API with request 110, addressed by
        // toType 2 to an array holding the chat id. When the reply's result is true, its list goes
        // to App.onChannelMessages(false, ...).
        if (event == 2051 || event == 2052) {
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.putInt("event", event);
            data.putInt("toType", 2);
            data.put("to", JsonUtils.buildArray(getChatId()));
            data.putInt("contentType", 9);
            data.putInt("msgType", 1);
            data.putString("chatId", getChatId());
            API.msgApi((code, resp) -> {
                if (resp.isSuccess()) {
                    CallEventRespData data1 = (CallEventRespData) resp;
                    if (data1.isResult()) {
                        App.getApp().onChannelMessages(false, data1.getList());
                    }
                }
            }, (byte) 110, data);
        }
    }

    @Override
    public void onInviteFailed(String channelId, String account) {
        super.onInviteFailed(channelId, account);

        // Acts only for the current channel, in state 2, and for another account that is still a
        // member. Removing the last member ends the call with 2052 and event 601.
        if (isCurrent(channelId) && !isSelf(account) && isMember(account) && getState() == 2) {
            removeMember(StringUtils.parseInt(account));

            if (isNobody()) {
                sendMessage(2052);

                CallEvent event = new CallEvent();
                event.setId(601);
                EventBus.getDefault().post(event);

                notifyFinish();
            }
        }
    }

    @Override
    public void onInviteRefused(String channelId, String account, int reason) {
        super.onInviteRefused(channelId, account, reason);

        // Accepted in states 2 and 4. Event 609 carries the uid, the refusal code and a finish
        // flag, which is true only when this refusal removed the last member.
        if (isCurrent(channelId) && !isSelf(account) && isMember(account) && (getState() == 2 || getState() == 4)) {
            removeMember(StringUtils.parseInt(account));

            if (isNobody()) {
                sendMessage(2052);

                CallEvent event = new CallEvent();
                event.setId(609);
                event.put("uid", account);
                event.put("code", reason);
                event.put("finish", true);
                EventBus.getDefault().post(event);

                notifyFinish();
            } else {
                CallEvent event = new CallEvent();
                event.setId(609);
                event.put("uid", account);
                event.put("code", reason);
                event.put("finish", false);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void onInviteEnd(String channelId, String account) {
        super.onInviteEnd(channelId, account);

        // In state 2, an ended invite posts 615 and finishes without checking the account and
        // without sending 2052.
        if (isCurrent(channelId) && getState() == 2) {
            CallEvent event = new CallEvent();
            event.setId(615);
            EventBus.getDefault().post(event);

            notifyFinish();
        }
    }

    @Override
    public void onInviteStop(String channelId, String account) {
        super.onInviteStop(channelId, account);

        // In state 3, a stop on the current channel shows the hang-up toast, posts 610 and
        // finishes.
        if (isCurrent(channelId) && getState() == 3) {
            // toast
            showToast(R.string.call_tip_user_handup);

            CallEvent event = new CallEvent();
            event.setId(610);
            EventBus.getDefault().post(event);

            // finish
            notifyFinish();
        }
    }

    @Override
    public void onInviteAccepted(String channelId, String account) {
        super.onInviteAccepted(channelId, account);

        // Any acceptance while still in state 2 stops the call runnable and then joins the room.
        if (isCurrent(channelId) && getState() == 2) {
            stopCallRunnable();
            joinRoom();
        }
    }

    @Override
    public void onUserChannelJoined(String account) {
        super.onUserChannelJoined(account);

        int uid = StringUtils.parseInt(account);
        // Only ids that parse to a positive number are added, so an account string that yields 0
        // or less is ignored.
        if (uid > 0) {
            addMember(uid);

            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onUserChannelLeaved(String account) {
        super.onUserChannelLeaved(account);
        // When another member leaves there are three outcomes: if none are left the call ends with
        // 2052 and 628, in state 3 the target leaving ends it with 610, and otherwise 616
        // refreshes the list.
        if (!isSelf(account) && isMember(account)) {
            removeMember(StringUtils.parseInt(account));
            if (isNobody()) {
                sendMessage(2052);

                CallEvent event = new CallEvent();
                event.setId(628);
                EventBus.getDefault().post(event);

                notifyFinish();
            } else {
                if (getState() == 3 && isTarget(account)) {
                    CallEvent event = new CallEvent();
                    event.setId(610);
                    EventBus.getDefault().post(event);

                    notifyFinish();
                } else {
                    CallEvent event = new CallEvent();
                    event.setId(616);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    @Override
    public void onUserEnter(int uid) {
        super.onUserEnter(uid);

        // A member entering the RTC room gets member state 1 and video state 0. A non-member
        // entering while in state 2 triggers joinRoom().
        if (isMember(String.valueOf(uid))) {
            setMemberState(uid, 1);
            setVideoState(uid, 0);

            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
        } else {
            if (getState() == 2) {
                joinRoom();
            }
        }
    }

    @Override
    public void onUserExit(int uid) {
        super.onUserExit(uid);

        if (isMember(String.valueOf(uid))) {
            setMemberState(uid, 0);
            setVideoState(uid, 0);

            // The "video" setting holds a uid, with 0 meaning unset. It is reset when that user
            // leaves, so it does not keep pointing at someone who is gone.
            if (getSetting("video") == uid) {
                setSetting("video", 0);
            }

            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onUserVideo(int uid, boolean enabled) {
        // Unlike onUserEnter() and onUserExit(), this does not check membership, so any uid gets a
        // video state and a 616 refresh.
        if (enabled) {
            setVideoState(uid, 0);

            if (getSetting("video") == uid) {
                setSetting("video", 0);
            }
        } else {
            setVideoState(uid, 1);
        }

        CallEvent event = new CallEvent();
        event.setId(616);
        EventBus.getDefault().post(event);
    }

    @Override
    public int getType() {
        return 3;
    }
}
