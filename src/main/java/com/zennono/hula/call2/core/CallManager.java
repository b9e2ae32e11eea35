package com.zennono.hula.call2.core;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalListener;
import com.zennono.hula.rtc.SignalManager;
import com.zennono.hula.rtc.SignalReceiver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that routes signaling events to the one current call. Only one call exists at a time:
 * it is held in mCall and cleared only through onCallFinish.
 */
public class CallManager implements SignalReceiver, SignalListener, CallListener {

    private ICall mCall;

    /**
     * Holder idiom: the instance is built lazily, on first getInstance, and class loading makes
     * that initialization thread-safe.
     */
    private static class Holder {
        private static final CallManager INSTANCE = new CallManager();
    }

    public static CallManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
        SignalManager.getInstance().setReceiver(this);
        SignalManager.getInstance().register("caller", this);
    }

    public void exit() {
        SignalManager.getInstance().setReceiver(null);
        SignalManager.getInstance().unregister("caller");
    }

    public ICall getCall() {
        return mCall;
    }

    /**
     * Types 1 and 2 both map to CallS and 3 maps to CallG. This assigns mCall as a side effect.
     * Any other type leaves mCall untouched, and callers only reach here with mCall null, so they
     * get null back.
     */
    private ICall create(int type) {
        switch (type) {
            case 1:
                mCall = new CallS(type, this);
                break;
            case 2:
                mCall = new CallS(type, this);
                break;
            case 3:
                mCall = new CallG(type, this);
                break;
        }
        return mCall;
    }

    /**
     * Returns 0 on start, 1 offline, 6 busy in another RTC session, 2 a call already exists, 5
     * unsupported type. chatId is passed as both call ID and unique ID; CallS parses the unique ID
     * as the callee uid.
     */
    public int startPhoning(int type, String chatId, List<Integer> uids) {
        //是否在线
        if (!SignalManager.getInstance().isOnline()) {
            return 1;
        }
        //是否在通话中
        if (RtcManager.conflicting(1)) {
            return 6;
        }
        //通话是否存在
        if (mCall != null) {
            return 2;
        }
        //创建通话实例
        ICall call = create(type);
        if (call == null) {
            return 5;
        }
        //准备数据
        call.startPrepare(chatId, chatId, uids);
        //显示界面
        call.startActivity(App.getContext());
        //开始拨打
        call.startPhoning();
        return 0;
    }

    /**
     * Always creates a type 3 call. When offline it starts a login but still returns 1, so the
     * caller must retry after login.
     */
    public int startJoining(String callId, List<Integer> uids) {
        //是否在线
        if (!SignalManager.getInstance().isOnline()) {
            SignalManager.getInstance().login();
            return 1;
        }
        //是否在通话中
        if (RtcManager.conflicting(1)) {
            return 6;
        }
        //通话是否存在
        if (mCall != null) {
            return 2;
        }
        //创建通话实例
        ICall call = create(3);
        if (call == null) {
            return 5;
        }
        //准备数据
        call.startJoining(callId, callId, uids);
        //显示界面
        call.startActivity(App.getContext());
        //加入房间
        call.joinChannel();
        return 0;
    }

    @Override
    public void onReceiveInstantMessage(String uid, String message) {
        //过滤自己信息
        if (StringUtils.equals(uid, AppData.getUid())) {
            return;
        }
        //过滤空数据
        if (StringUtils.isEmpty(message)) {
            return;
        }
        //过滤非法数据
        JSONObject json = JsonUtils.toJsonObj(message);
        if (json == null) {
            return;
        }
        //分析指令集
        int cmd = json.optInt("cmd");
        // Only cmd 10 is handled; it switches an active call (states 2 to 4) to audio with refuse
        // false.
        if (cmd == 10) {
            //仅在指定通话状态下处理
            if (mCall != null) {
                int state = mCall.getState();
                if (state == 2
                        || state == 3
                        || state == 4) {
                    //转语音交互
                    mCall.toggleToAudio(false);
                }
            }
        }
    }

    /**
     * Incoming invite. Refusal code 4 means busy (RTC conflict or an existing call); code 5 means
     * an unreadable payload or an unsupported type.
     */
    @Override
    public void onSelfInviteReceived(String skey, String uid, String message) {
        //自己的呼叫邀请
        if (StringUtils.equals(uid, AppData.getUid())) {
            return;
        }
        //是否在通话中
        if (RtcManager.conflicting(1)) {
            //拒绝邀请
            String refuse = JsonUtils.buildJson("code", 4).toString();
            SignalManager.getInstance().refuseInvite(skey, uid, refuse);
            return;
        }
        //当前的通话呼叫是否存在
        if (mCall != null) {
            String refuse = JsonUtils.buildJson("code", 4).toString();
            SignalManager.getInstance().refuseInvite(skey, uid, refuse);
            return;
        }
        //分析数据
        JSONObject object = JsonUtils.toJsonObj(message);
        if (object == null) {
            String refuse = JsonUtils.buildJson("code", 5).toString();
            SignalManager.getInstance().refuseInvite(skey, uid, refuse);
            return;
        }
        //通话类型
        int type = object.optInt("type");
        //通话ID
        String chatId = object.optString("chatId");
        //用户数据
        JSONArray array = object.optJSONArray("array");
        //创建实例
        mCall = create(type);
        if (mCall == null) {
            String refuse = JsonUtils.buildJson("code", 5).toString();
            SignalManager.getInstance().refuseInvite(skey, uid, refuse);
            return;
        }
        //准备数据
        mCall.startPrepare(chatId, uid, JsonUtils.toList(array));
        //显示界面
        mCall.startActivity(App.getContext());
        //开始通话
        mCall.startCalling();
    }

    @Override
    public void onUserInviteReceived(String skey, String uid) {
    }

    @Override
    public void onSelfInviteFailed(String skey, String uid, int code, String exception) {
        //呼叫者非自己
        if (StringUtils.equals(uid, AppData.getUid())) {
            return;
        }
        if (mCall != null) {
            mCall.onInviteFailed(skey, uid);
        }
    }

    @Override
    public void onUserInviteRefused(String skey, String uid, String message) {
        //主动呼叫者不能是自己
        if (StringUtils.equals(uid, AppData.getUid())) {
            return;
        }
        //当前通话是否存在
        if (mCall == null) {
            return;
        }
        // The refusal code from the message is forwarded; CallS treats 0 as a plain refusal.
        int code = JsonUtils.getInt(message, "code");
        mCall.onInviteRefused(skey, uid, code);
    }

    @Override
    public void onUserInviteAccepted(String skey, String uid, String message) {
        //主动呼叫者不能是自己
        if (StringUtils.equals(uid, AppData.getUid())) {
            return;
        }
        //当前通话是否存在
        if (mCall == null) {
            return;
        }
        mCall.onInviteAccepted(skey, uid);
    }

    @Override
    public void onSelfInviteEnd(String skey, String uid) {
        //主动方不能是自己
        if (StringUtils.equals(uid, AppData.getUid())) {
            return;
        }
        if (mCall != null) {
            mCall.onInviteEnd(skey, uid);
        }
    }

    @Override
    public void onUserInviteEnd(String skey, String uid, String message) {
        //主动呼叫者不能是自己
        if (StringUtils.equals(uid, AppData.getUid())) {
            return;
        }
        //当前通话是否存在
        if (mCall == null) {
            return;
        }
        mCall.onInviteStop(skey, uid);
    }

    @Override
    public void onSignalLoginSuccess() {

    }

    @Override
    public void onSignalLoginFailed() {

    }

    @Override
    public void onSignalLogout(int code) {

    }

    @Override
    public void onCallFinish() {
        // Releases the slot so the next startPhoning, startJoining or invite is accepted.
        mCall = null;
    }


}
