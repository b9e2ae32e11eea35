package com.zennono.hula.rtc;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The app's signalling client: presence in one channel at a time (a voice room, a call), channel
 * and peer messages, call invitations. Every command goes over the app's socket as an IMMessage
 * JSON of msgType 10 (SignalChannelHandler): contentType = command (CMD_*), from = my uid,
 * chatId = channel, to = peer uid, content = payload. The server acknowledges each request and
 * relays the commands to the other users, whose SignalChannelHandler hands them back here with
 * from set to the sender. All callbacks run on the main thread.
 */
public class SignalManager {

    static final int CMD_LOGIN = 1;
    static final int CMD_LOGOUT = 2;
    // join: the joiner gets CMD_USER_LIST, the others CMD_JOIN; leave: the others get CMD_LEAVE
    static final int CMD_JOIN = 3;
    static final int CMD_LEAVE = 4;
    // content = JSON array of the uids in the channel, the joiner included
    static final int CMD_USER_LIST = 5;
    // relayed to everyone in chatId, the sender included
    static final int CMD_CHANNEL_MESSAGE = 6;
    // relayed to the uid in "to", as are the invitation commands below
    static final int CMD_INSTANT_MESSAGE = 7;
    static final int CMD_INVITE = 8;
    static final int CMD_INVITE_ACCEPT = 9;
    static final int CMD_INVITE_REFUSE = 10;
    static final int CMD_INVITE_END = 11;
    // asked with chatId; the server answers the asker with the same command, content = the uids
    static final int CMD_QUERY = 12;

    /**
     * Answer to queryMemberList / queryMemberNum (code 1000 in the channel, else 0); data goes to
     * parseMembers / parseMemberNum.
     */
    public interface QueryCallback {
        void onResult(String channelId, int code, String data);
    }

    private static class Holder {
        private static final SignalManager INSTANCE = new SignalManager();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SignalListener> mListeners = new HashMap<>();
    // requests whose acknowledgement matters: login, join, invite
    private final SparseArray<IMMessage> mRequests = new SparseArray<>();
    private final List<Integer> mMembers = new ArrayList<>();
    // queries of unbound channels waiting for the server, by channel
    private final Map<String, List<QueryCallback>> mQueries = new HashMap<>();
    private SignalReceiver mReceiver;
    private SignalChannel mChannel;
    private String mChannelId;
    private boolean mJoined;
    // a join is sent and its member list has not come yet
    private boolean mJoining;
    private boolean mOnline;
    // the login request whose answer counts; an older one may be lost with its socket
    private int mLoginRequest;
    // the socket dropped while logged in: the next login rejoins the channel quietly
    private boolean mReconnecting;

    public static SignalManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void register(String key, SignalListener listener) {
        mListeners.put(key, listener);
    }

    public void unregister(String key) {
        mListeners.remove(key);
    }

    public void setReceiver(SignalReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * Without a logged-in app there is no socket to log in over, which fails at once.
     */
    public void login() {
        if (mOnline) {
            return;
        }
        if (!App.isOnline()) {
            mHandler.post(() -> notifyLogin(false));
            return;
        }
        mLoginRequest = send(CMD_LOGIN, null, null, null, true);
    }

    public void logout() {
        boolean online = mOnline;
        if (online) {
            send(CMD_LOGOUT, null, null, null, false);
        }
        mOnline = false;
        mLoginRequest = 0;
        mReconnecting = false;
        mJoined = false;
        mJoining = false;
        mMembers.clear();
        if (online) {
            mHandler.post(() -> {
                for (SignalListener listener : new ArrayList<>(mListeners.values())) {
                    listener.onSignalLogout(0);
                }
            });
        }
    }

    /**
     * One channel is bound at a time; joinChannel and leaveChannel act on it.
     */
    public void bindChannel(String channelId, SignalChannel channel) {
        if (!StringUtils.equals(mChannelId, channelId)) {
            mJoined = false;
            mJoining = false;
            mMembers.clear();
        }
        mChannelId = channelId;
        mChannel = channel;
    }

    public void unbindChannel() {
        mChannel = null;
        mChannelId = null;
        mJoined = false;
        mJoining = false;
        mMembers.clear();
    }

    /**
     * Joined once the server sends the member list; a refused or unanswered join (code 0) fails.
     */
    public void joinChannel() {
        if (mChannel == null) {
            return;
        }
        if (!mOnline) {
            SignalChannel channel = mChannel;
            mHandler.post(() -> channel.onSelfJoinChannelFailed(0));
            return;
        }
        mJoining = true;
        send(CMD_JOIN, mChannelId, null, null, true);
    }

    /**
     * Sent only when in the channel or joining it: the socket may write two requests in either
     * order, and a needless leave could reach the server after the join that follows it.
     */
    public void leaveChannel() {
        if (mChannel == null) {
            return;
        }
        if (mOnline && (mJoined || mJoining)) {
            send(CMD_LEAVE, mChannelId, null, null, false);
        }
        mJoining = false;
        if (mJoined) {
            mJoined = false;
            mMembers.clear();
            SignalChannel channel = mChannel;
            mHandler.post(() -> channel.onSelfChannelLeaved(0));
        }
    }

    public void sendMessage(String channelId, String message) {
        send(CMD_CHANNEL_MESSAGE, channelId, null, message, false);
    }

    public void sendMessage(int uid, String message) {
        send(CMD_INSTANT_MESSAGE, null, String.valueOf(uid), message, false);
    }

    /**
     * Invites uid into the bound channel.
     */
    public void startInvite(String uid, String extra) {
        send(CMD_INVITE, mChannelId, uid, extra, true);
    }

    public void stopInvite(String uid) {
        String channelId = mChannelId;
        send(CMD_INVITE_END, channelId, uid, null, false);
        mHandler.post(() -> {
            if (mReceiver != null) {
                mReceiver.onSelfInviteEnd(channelId, uid);
            }
        });
    }

    public void acceptInvite(String channelId, String uid) {
        send(CMD_INVITE_ACCEPT, channelId, uid, null, false);
    }

    public void refuseInvite(String channelId, String uid, String extra) {
        send(CMD_INVITE_REFUSE, channelId, uid, extra, false);
    }

    /**
     * Members of the bound channel as a JSON array; empty (code 0) when not in a channel. The
     * answer is read when it is delivered, after the commands that arrived before the query.
     */
    public void queryMemberList(QueryCallback callback) {
        mHandler.post(() -> callback.onResult(mChannelId, mJoined ? 1000 : 0, new JSONArray(mMembers).toString()));
    }

    public void queryMemberNum(QueryCallback callback) {
        mHandler.post(() -> callback.onResult(mChannelId, mJoined ? 1000 : 0, String.valueOf(mMembers.size())));
    }

    /**
     * Members of a channel one is not in, asked of the server; data is null when it can't answer.
     */
    public void queryMemberList(String channelId, QueryCallback callback) {
        synchronized (mQueries) {
            List<QueryCallback> callbacks = mQueries.get(channelId);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                mQueries.put(channelId, callbacks);
            }
            callbacks.add(callback);
        }
        send(CMD_QUERY, channelId, null, null, true);
    }

    private void answerQueries(String channelId, int code, String data) {
        List<QueryCallback> callbacks;
        synchronized (mQueries) {
            callbacks = mQueries.remove(channelId);
        }
        if (callbacks != null) {
            for (QueryCallback callback : callbacks) {
                callback.onResult(channelId, code, data);
            }
        }
    }

    public static List<Integer> parseMembers(String data) {
        JSONArray array = JsonUtils.toJsonArr(data);
        if (array == null) {
            return null;
        }
        List<Integer> members = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            members.add(array.optInt(i));
        }
        return members;
    }

    public static int parseMemberNum(String data) {
        return StringUtils.parseInt(data);
    }

    private int send(int cmd, String channelId, String to, String content, boolean acknowledged) {
        IMMessage message = new IMMessage();
        message.setMsgType(SignalChannelHandler.TYPE);
        message.setContentType(cmd);
        message.setFrom(AppData.getUid());
        message.setChatId(channelId);
        message.setTo(to);
        if (content != null) {
            message.setContent(content);
        }
        message.setTime(System.currentTimeMillis());
        int request = App.getRequestId();
        if (acknowledged) {
            synchronized (mRequests) {
                mRequests.put(request, message);
            }
        }
        App.sendMessage(request, message.toJsonStr2());
        return request;
    }

    private void notifyLogin(boolean success) {
        for (SignalListener listener : new ArrayList<>(mListeners.values())) {
            if (success) {
                listener.onSignalLoginSuccess();
            } else {
                listener.onSignalLoginFailed();
            }
        }
    }

    /**
     * The socket's answer to a request; code 1000 is success, 0 no answer in time.
     */
    void onResponse(int request, int code) {
        IMMessage message;
        synchronized (mRequests) {
            message = mRequests.get(request);
            mRequests.remove(request);
        }
        if (message != null) {
            mHandler.post(() -> onCommandAnswered(request, message, code == HttpConst.Code.SUCCESS, code));
        }
    }

    private void onCommandAnswered(int request, IMMessage message, boolean success, int code) {
        switch (message.getContentType()) {
            case CMD_LOGIN:
                // an answer after logout, a dropped socket or a newer login counts no more
                if (request != mLoginRequest) {
                    break;
                }
                mLoginRequest = 0;
                mOnline = success;
                if (success && mReconnecting) {
                    mReconnecting = false;
                    if (mChannel != null && mJoined) {
                        send(CMD_JOIN, mChannelId, null, null, true);
                        mChannel.onReconnected();
                    }
                } else {
                    mReconnecting = false;
                    notifyLogin(success);
                }
                break;
            case CMD_JOIN:
                if (!success && mChannel != null && mChannel.isCurrent(message.getChatId())) {
                    mJoining = false;
                    mJoined = false;
                    mMembers.clear();
                    mChannel.onSelfJoinChannelFailed(code);
                }
                break;
            case CMD_INVITE:
                if (mReceiver != null) {
                    if (success) {
                        mReceiver.onUserInviteReceived(message.getChatId(), message.getTo());
                    } else {
                        mReceiver.onSelfInviteFailed(message.getChatId(), message.getTo(), code, null);
                    }
                }
                break;
            case CMD_QUERY:
                if (!success) {
                    answerQueries(message.getChatId(), code, null);
                }
                break;
        }
    }

    /**
     * A command relayed by the server.
     */
    void onReceive(IMMessage message) {
        mHandler.post(() -> onCommand(message));
    }

    private void onCommand(IMMessage message) {
        String from = String.valueOf(message.getFrom());
        String channelId = message.getChatId();
        String content = message.getContent();
        boolean inChannel = mChannel != null && mChannel.isCurrent(channelId);
        switch (message.getContentType()) {
            case CMD_USER_LIST:
                if (inChannel && (mJoined || mJoining)) {
                    List<Integer> members = parseMembers(content);
                    mJoining = false;
                    mMembers.clear();
                    if (members != null) {
                        mMembers.addAll(members);
                    }
                    if (!mJoined) {
                        mJoined = true;
                        mChannel.onSelfJoinChannelSuccess();
                    }
                    String[] accounts = new String[mMembers.size()];
                    for (int i = 0; i < accounts.length; i++) {
                        accounts[i] = String.valueOf(mMembers.get(i));
                    }
                    mChannel.onChannelUserList(accounts);
                }
                break;
            case CMD_JOIN:
                if (inChannel && mJoined) {
                    if (!mMembers.contains(message.getFrom())) {
                        mMembers.add(message.getFrom());
                    }
                    mChannel.onUserChannelJoined(from);
                }
                break;
            case CMD_LEAVE:
                if (inChannel && mJoined) {
                    mMembers.remove((Integer) message.getFrom());
                    mChannel.onUserChannelLeaved(from);
                }
                break;
            case CMD_CHANNEL_MESSAGE:
                if (inChannel && mJoined) {
                    mChannel.onReceiveChannelMessage(from, content);
                }
                break;
            case CMD_INSTANT_MESSAGE:
                if (mReceiver != null) {
                    mReceiver.onReceiveInstantMessage(from, content);
                }
                if (mChannel != null) {
                    mChannel.onReceiveInstantMessage(from, content);
                }
                break;
            case CMD_INVITE:
                if (mReceiver != null) {
                    mReceiver.onSelfInviteReceived(channelId, from, content);
                }
                break;
            case CMD_INVITE_ACCEPT:
                if (mReceiver != null) {
                    mReceiver.onUserInviteAccepted(channelId, from, content);
                }
                break;
            case CMD_INVITE_REFUSE:
                if (mReceiver != null) {
                    mReceiver.onUserInviteRefused(channelId, from, content);
                }
                break;
            case CMD_INVITE_END:
                if (mReceiver != null) {
                    mReceiver.onUserInviteEnd(channelId, from, content);
                }
                break;
            case CMD_QUERY:
                answerQueries(channelId, 1000, content);
                break;
        }
    }

    /**
     * The socket dropped: the channel is told and rejoined by the next login.
     */
    void onDisconnected() {
        mHandler.post(() -> {
            if (mOnline) {
                mOnline = false;
                mReconnecting = true;
                if (mChannel != null && mJoined) {
                    mChannel.onReconnecting();
                }
            }
            mLoginRequest = 0;
        });
    }
}
