/*
 * Keeps one verified socket channel to a messaging server alive as an Android service, and caches
 * outgoing requests until the server acknowledges them or they time out. connect() asks an HTTP
 * allocation call for a host and port, onReceiveResult opens the socket, onChannelActive sends a
 * bind packet, and a header-2 answer in onChannelRead marks the channel verified and resends the
 * cached requests. Four flags (allocating, waiting, connecting, connected) hold the connection
 * state; connect() and startConnect refuse to start while any is set, so callers clear their own
 * flag first. Retries, timeouts and most listener notifications go through SocketHandler as
 * messages, and disconnect() drops all of them along with the request cache.
 */
package com.zennono.hula.core.socket2;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.AllocRespData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.IChannelHandler;
import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.protobuf.general.General;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class SocketService2 extends Service implements ISocketLogic,
        ISocketService, HttpReceiver, ISocketNetReceiver {
    private static final String TAG = "SocketService";

    /**
     * Delay of the timeout that sendMessage arms for each request; when it fires before an
     * acknowledgement, the listener gets onChannelResponse(request, 0).
     */
    private static final int CACHE_MESSAGE_TIME = 60000;

    /**
     * Watchdog on one allocation call: if no HTTP result clears it within 60 s,
     * MSG_RESET_ALLOC_STATE gives up on that call and schedules a new one after
     * GET_ALLOC_SHORT_TIME.
     */
    private static final int RESET_ALLOC_STATE_TIME = 60000;
    /**
     * Retry delays for allocation: 10 s after a success with no usable address or after the
     * watchdog, 20 s when the server answered with a failure, 30 s when no answer came but the
     * network is up.
     */
    private static final int GET_ALLOC_SHORT_TIME = 10000;
    private static final int GET_ALLOC_MEDIUM_TIME = 20000;
    private static final int GET_ALLOC_LONG_TIME = 30000;
    /**
     * Delay before reconnecting to the same host and port, used for the first three failed
     * connects and whenever an open channel goes inactive.
     */
    private static final int TRY_RECONNECTING_TIME = 5000;
    /**
     * Once three quick retries have failed, onConnectFailed falls back to a fresh allocation after
     * 10 s, and after 30 s from the tenth failure on.
     */
    private static final int RECONNECTING_SHORT_TIME = 10000;
    private static final int RECONNECTING_MEDIUM_TIME = 30000;
    /**
     * Delay before resending the bind packet after the server rejects verification.
     */
    private static final int TRY_REBINDING_TIME = 3000;

    /**
     * Handler message kinds. postMessage replaces a queued message of the same kind, so at most
     * one of each is pending; MSG_MESSAGE_RESPONSE is the exception, one per request.
     */
    private static final int MSG_GET_ALLOC_ADDRESS = 1;
    private static final int MSG_RESET_ALLOC_STATE = 2;
    private static final int MSG_TRY_RECONNECTING = 3;
    private static final int MSG_TRY_REBINDING = 4;
    private static final int MSG_START_RECONNECTING = 5;
    private static final int MSG_MESSAGE_RESPONSE = 6;
    private static final int MSG_KICK_OUT_USER = 7;
    private static final int MSG_CHANNEL_INACTIVE = 8;
    private static final int MSG_CHANNEL_ACTIVATED = 9;
    private static final int MSG_CHANNEL_DISABLED = 10;

    /**
     * True while an allocation HTTP call is in flight; onReceiveResult ignores results when it is
     * false.
     */
    private boolean mAllocating;
    /**
     * True while a delayed MSG_GET_ALLOC_ADDRESS retry is pending; the handler only runs connect()
     * if this is still set.
     */
    private boolean mWaiting;
    /**
     * True from the start of a socket connect until verification succeeds or is given up, and
     * while a reconnect is scheduled.
     */
    private boolean mConnecting;
    private boolean mConnected;

    /**
     * Count of failed connects; it is not reset by connect(), so it keeps growing across
     * re-allocations until a channel becomes active, goes inactive, or disconnect() runs.
     */
    private int mLinkingTimes;
    /**
     * Count of rejected verifications on the current channel; reaching 5 stops rebinding.
     */
    private int mBindingTimes;

    private SocketClient mSocketClient;
    private SocketHandler mSocketHandler;
    private SocketReceiver mSocketReceiver;
    private IChannelHandler mChannelHandler;

    /**
     * Maps each request id to its params while awaiting an acknowledgement; a repeated id replaces
     * the earlier params.
     */
    private ConcurrentMap<Integer, String> mSocketCacheMap;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info(TAG, "onCreate");

        mSocketClient = new SocketClient(this);
        // Service onCreate runs on the main thread, so all handler messages, and the state changes
        // they make, run there.
        mSocketHandler = new SocketHandler(Looper.myLooper());
        mSocketReceiver = new SocketReceiver(this);

        mSocketCacheMap = new ConcurrentHashMap<Integer, String>();

        // Connectivity broadcasts reach SocketReceiver, which calls onNetworkConnected or
        // onNetworkDisconnect.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mSocketReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");

        if (mSocketClient != null)
            mSocketClient.closeChannel();
        mSocketClient = null;
        mChannelHandler = null;

        // Removing every pending message stops scheduled retries, timeouts and notifications from
        // running after the service is torn down.
        if (mSocketHandler != null)
            mSocketHandler.removeCallbacksAndMessages(null);

        if (mSocketCacheMap != null)
            mSocketCacheMap.clear();

        if (mSocketReceiver != null) {
            unregisterReceiver(mSocketReceiver);
            mSocketReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind");
        // A new binder per bind; its getService hands back this service so clients can call the
        // ISocketService methods.
        return new SocketBinder();
    }

    // Socket
    @Override
    public void onConnectFailed(String host, int port) {
        // Every socket callback is skipped once the user is offline or the session is no longer
        // effective, as after a kick.
        if (App.isOnline() && App.isSessionEffective()) {
            if (mConnecting) {
                Logger.info(TAG, "onConnectFailed", "mLinkingTimes",
                        mLinkingTimes);
                // Failures outside a connect attempt are only logged; the flag is cleared here and
                // set again only for the quick-retry branch.
                mConnecting = false;
                if (NetworkUtils.isConnected(this)) {
                    // Trace: failures with mLinkingTimes 0, 1, 2 retry the same address after 5 s
                    // and raise it to 3; failures at 3 to 9 re-allocate after 10 s; from 10 on,
                    // after 30 s. mConnecting stays false on the re-allocate path so connect() is
                    // not locked out.
                    if (mLinkingTimes < 3) {
                        mConnecting = true;
                        mLinkingTimes++;
                        Message message = new Message();
                        message.what = MSG_TRY_RECONNECTING;
                        message.obj = host;
                        message.arg1 = port;
                        postMessage(message, TRY_RECONNECTING_TIME);
                    } else {
                        if (mLinkingTimes < 10) {
                            mLinkingTimes++;
                            postMessage(MSG_START_RECONNECTING,
                                    RECONNECTING_SHORT_TIME);
                        } else {
                            mLinkingTimes++;
                            postMessage(MSG_START_RECONNECTING,
                                    RECONNECTING_MEDIUM_TIME);
                        }
                    }
                } else {
                    Logger.error(TAG, "onConnectFailed, but network not connected");
                }
            } else {
                Logger.error(TAG, "onConnectFailed, but not connecting");
            }
        }
    }

    // Socket
    @Override
    public void onChannelActive() {
        // Ignored unless a connect attempt is underway and not yet verified, so a stray activation
        // cannot trigger a second bind.
        if (App.isOnline() && App.isSessionEffective()) {
            if (mConnecting && !mConnected) {
                Logger.info(TAG, "onChannelActive");
                // Both counters restart for the new channel; mConnecting stays true until the bind
                // answer arrives in onChannelRead.
                mLinkingTimes = 0;
                mBindingTimes = 0;
                startBinding();
            } else {
                Logger.error(TAG, "onChannelActive, but not connecting or connected");
            }
        }
    }

    // Socket
    @Override
    public void onChannelInactive(String host, int port) {
        // No mConnecting check here: a channel dropping at any time triggers a reconnect.
        if (App.isOnline() && App.isSessionEffective()) {
            Logger.info(TAG, "onChannelInactive");
            mLinkingTimes = 0;
            mConnected = false;
            // Set so the MSG_TRY_RECONNECTING handler, which only acts while connecting, accepts
            // the retry posted below.
            mConnecting = true;
            Message message = new Message();
            message.what = MSG_TRY_RECONNECTING;
            message.obj = host;
            message.arg1 = port;
            postMessage(message, TRY_RECONNECTING_TIME);

            // Has no delay, so the listener hears of the inactive channel before the 5 s reconnect
            // is tried.
            postMessage(MSG_CHANNEL_INACTIVE, 0);
        }
    }

    // Socket
    @Override
    public void onHeartbeat() {
        // The heartbeat packet carries a type byte only and no body, and is sent only on a
        // verified channel.
        if (App.isOnline() && App.isSessionEffective()) {
            if (connected()) {
                Logger.info(TAG, "onHeartbeat");
                if (mSocketClient != null) {
                    Packet packet = new Packet((byte) -128);
                    mSocketClient.write(packet);
                }
            } else {
                Logger.error(TAG, "onHeartbeat, but not connected");
            }
        }
    }

    // Socket
    @Override
    public void bind(IChannelHandler channelHandler) {
        Logger.info(TAG, "bind");
        mChannelHandler = channelHandler;
    }

    // Socket
    @Override
    public void connect() {
        // Nothing happens while offline, without network, or when any state flag is set; the
        // connectivity receiver calls this again when the network returns.
        if (App.isOnline() && App.isSessionEffective()) {
            if (NetworkUtils.isConnected(this)) {
                if (!isLocked() && !connected()) {
                    Logger.info(TAG, "connect");
                    mAllocating = true;
                    // The watchdog is armed before the HTTP call so that a result arriving at once
                    // still finds it and removes it in onReceiveResult.
                    postMessage(MSG_RESET_ALLOC_STATE, RESET_ALLOC_STATE_TIME);
                    // The result comes back through onReceiveResult, as this service is passed as
                    // the HttpReceiver.
                    API.allocApi(this, (byte) -4, GeneralReqData.newInstance());
                } else {
                    Logger.error(TAG, "get alloc, but isLocked or connected");
                }
            } else {
                Logger.error(TAG, "get alloc, but network not connected");
            }
		}
    }

    // HTTP
    @Override
    public void onReceiveResult(int type, BaseRespData resp) {
        // Cancels the watchdog for the call that just finished.
        removeMessage(MSG_RESET_ALLOC_STATE);
        // A result after the watchdog fired, or after disconnect(), finds mAllocating false and is
        // dropped.
        if (mAllocating) {
            mAllocating = false;
            if (!resp.isSuccess()) {
                Logger.info(TAG, "alloc failed");
                // With no server response and no network, no retry is scheduled and the flags are
                // all clear, so the next connectivity broadcast restarts allocation.
                if (!resp.isResponse()) {
                    if (NetworkUtils.isConnected(this)) {
                        Logger.info(TAG, "network connected");
                        mWaiting = true;
                        postMessage(MSG_GET_ALLOC_ADDRESS, GET_ALLOC_LONG_TIME);
                    }
                } else {
                    Logger.info(TAG, "server response");
                    mWaiting = true;
                    postMessage(MSG_GET_ALLOC_ADDRESS, GET_ALLOC_MEDIUM_TIME);
                }
            } else {
                Logger.info(TAG, "alloc success", "resp", resp.getParams());
                // A successful allocation result is cast to AllocRespData to read the address.
                AllocRespData data = (AllocRespData) resp;
                // Example: host "" or port 0 counts as no usable address and retries allocation in
                // 10 s rather than connecting.
                if (!StringUtils.isEmpty(data.getHost()) && data.getPort() > 0) {
                    mWaiting = false;
                    startConnect(data.getHost(), data.getPort());
                } else {
                    mWaiting = true;
                    postMessage(MSG_GET_ALLOC_ADDRESS, GET_ALLOC_SHORT_TIME);
                }
            }
        }
    }

    // Socket
    @Override
    public void background(boolean background) {
        // Sends the app's background state as type 9 with {"background": value}; when not
        // connected it only starts connecting, and the value is not cached or resent later.
        if (App.isOnline() && App.isSessionEffective()) {
            if (connected()) {
                Logger.info(TAG, "background", "background", background);
                if (mSocketClient != null) {
                    Packet packet = new Packet((byte) 9);
                    packet.setBody(buildData(
                            9,
                            JsonUtils.buildJson(
                                    "background",
                                    background).toString()));
                    packet.addFlag((byte) 1)
                            .addFlag((byte) 2);
                    mSocketClient.write(packet);
                }
            } else {
                Logger.error(TAG, "background, but not connected");
                if (NetworkUtils.isConnected(this)) {
                    connect();
                }
            }
        }
    }

    // Socket
    @Override
    public void sendMessage(int request, String params) {
        if (App.isOnline() && App.isSessionEffective()) {
            // Cached before sending so that, when the channel is down, resendMessage can write it
            // once verification succeeds.
            saveMessage(request, params);
            Message message = new Message();
            message.what = MSG_MESSAGE_RESPONSE;
            message.arg1 = request;
            message.arg2 = 0;
            // This timeout has code 0; whichever of it and the server's acknowledgement reaches
            // handlerResponse first is the one reported.
            postMessage(message, CACHE_MESSAGE_TIME);
            if (connected()) {
                Logger.info(TAG, "sendMessage");
                startSendMessage(request, params);
            } else {
                Logger.error(TAG, "sendMessage, but not connected");
                // Without a verified channel the request waits in the cache while connect() runs
                // the allocate, connect and bind sequence.
                if (NetworkUtils.isConnected(this)) {
                    connect();
                }
            }
        }
    }

    // Socket
    @Override
    public void onChannelRead(Packet msg) {
        if (App.isOnline() && App.isSessionEffective()) {
            if (msg != null) {
                // Packets without a body or with an unreadable body give null and are skipped.
                General.GeneralResponse general = getResponse(msg);
                if (general != null) {
                    // Header 2 answers a bind, 6 carries an acknowledgement or an incoming
                    // message, 5 kicks the user; other headers are ignored.
                    switch (general.getHeader()) {
                        case 2:
                            // Verification success is what makes connected() true, and only then
                            // are cached requests resent.
                            if (general.getCode() == HttpConst.Code.SUCCESS) {
                                Logger.info(TAG, "verify success");
                                mConnected = true;
                                mConnecting = false;
                                mLinkingTimes = 0;
                                mBindingTimes = 0;
                                postMessage(MSG_CHANNEL_ACTIVATED, 0);
                                resendMessage();
                            } else {
                                Logger.info(TAG, "verify failed", "mBindingTimes", mBindingTimes);
                                // Trace: rejections with mBindingTimes 0 to 4 rebind after 3 s and
                                // raise it to 5; the sixth rejection closes the channel and
                                // disables it, after five rebinds.
                                if (mBindingTimes >= 5) {
                                    mBindingTimes = 0;
                                    mConnected = false;
                                    mConnecting = false;
                                    // disconnect() clears every queued handler message, so the
                                    // notification is posted after it to survive.
                                    disconnect();
                                    postMessage(MSG_CHANNEL_DISABLED, 0);
                                } else {
                                    mBindingTimes++;
                                    postMessage(MSG_TRY_REBINDING, TRY_REBINDING_TIME);
                                }
                            }
                            break;
                        case 6:
                            Logger.info(TAG, "receive message", "params", general.getParams());
                            if (!StringUtils.isEmpty(general.getParams())) {
                                JSONObject params = JsonUtils.toJsonObj(general.getParams());
                                if (params != null) {
                                    // optInt gives 0 when the key is absent, so a payload without
                                    // "request" is treated as an incoming message, and a missing
                                    // "code" reports 0 like a timeout.
                                    int request = params.optInt("request");
                                    if (request != 0) {
                                        int code = params.optInt("code");
                                        Message message = new Message();
                                        message.what = MSG_MESSAGE_RESPONSE;
                                        message.arg1 = request;
                                        message.arg2 = code;
                                        // Posted with no delay; the request's pending timeout
                                        // stays and is ignored once this has reported it.
                                        postMessage(message, 0);
                                    } else {
                                        // Incoming messages reach the listener directly on the
                                        // calling thread, not through the handler.
                                        if (mChannelHandler != null)
                                            mChannelHandler.onChannelMessage(false, new IMMessage(params));
                                    }
                                }
                            }
                            break;
                        case 5:
                            Logger.info(TAG, "kick user");
                            if (App.isOnline()) {
                                App.setOnline(false);
                                // Clearing online and session makes every later guarded callback
                                // in this service do nothing until they are set again.
                                App.setSessionEffective(false);
                                mAllocating = false;
                                mWaiting = false;
                                mConnecting = false;
                                mConnected = false;
                                // As with the disabled case, disconnect() runs before the kick
                                // notification is posted so that it is not removed.
                                disconnect();
                                postMessage(MSG_KICK_OUT_USER, 0);
                            }
                            break;
                    }
                }
            }
        }
    }

    // Socket
    @Override
    public boolean connected() {
        // True only after a successful verification and while the client reports its channel
        // active.
        return mConnected && mSocketClient != null && mSocketClient.isActive();
    }

    // Socket
    @Override
    public void disconnect() {
        Logger.info(TAG, "disconnect");
        // Cached requests are dropped together with their pending timeouts, so the listener gets
        // no response for them.
        if (mSocketCacheMap != null) {
            mSocketCacheMap.clear();
        }
        if (mSocketClient != null) {
            mSocketClient.closeChannel();
        }
		if (mSocketHandler != null) {
            mSocketHandler.removeCallbacksAndMessages(null);
        } 
		
		// With all flags and counters cleared, the next connect() starts a fresh allocation.
		mAllocating = false;
        mWaiting = false;
        mConnecting = false;
        mConnected = false;
        mLinkingTimes = 0;
        mBindingTimes = 0;
    }

    /**
     * Any set flag means an attempt is underway or done, and blocks both connect() and
     * startConnect.
     */
    private boolean isLocked() {
        return mAllocating || mWaiting || mConnecting || mConnected;
    }

    /**
     * The request id is both the packet id and the cache key, matching the "request" field of the
     * server's acknowledgement.
     */
    private void startSendMessage(int request, String params) {
        Logger.info(TAG, "startSendMessage", "id", request, "content", params);
        if (mSocketClient != null) {
            Packet packet = new Packet((byte) 7);
            packet.setId(request);
            packet.setBody(buildData(7, params));
            packet.addFlag((byte) 1).addFlag((byte) 2);
            mSocketClient.write(packet);
        }
    }

    /**
     * Sends the push token under "deviceId" as a type 2 packet; only valid while connecting, since
     * the answer is handled in onChannelRead's header 2 case.
     */
    private void startBinding() {
        if (App.isOnline() && App.isSessionEffective()) {
            if (mConnecting) {
                Logger.info(TAG, "startBinding");
                if (mSocketClient != null) {
                    String token = AppData.getPushToken();
                    String params = JsonUtils.buildJson(
                            "deviceId", token)
                            .toString();
                    Packet packet = new Packet((byte) 2);
                    packet.setBody(buildData(2, params));
                    packet.addFlag((byte) 1).addFlag(
                            (byte) 2);
                    mSocketClient.write(packet);
                }
            } else {
                Logger.error(TAG, "startBinding, but not connecting");
            }
        }
    }

    /**
     * Callers must clear their own flag first, or isLocked refuses the connect; mConnecting is set
     * before the client connects so its callbacks find an attempt underway.
     */
    private void startConnect(String host, int port) {
        if (App.isOnline() && App.isSessionEffective()) {
            if (!isLocked()) {
                Logger.info(TAG, "startConnect");
                mConnecting = true;
                if (mSocketClient != null) {
                    mSocketClient.connect(host, port);
                }
            } else {
                Logger.info(TAG, "startConnect, but isLocked");
            }
		}
    }

    // 重新发消息
    private void resendMessage() {
        // Writes every cached request again after each verification, including ones already
        // written but not yet acknowledged; the timeouts from sendMessage keep their original
        // start time.
        Logger.info(TAG, "resendMessage", "size", mSocketCacheMap.size());
        for (Map.Entry<Integer, String> entry : mSocketCacheMap.entrySet()) {
            startSendMessage(entry.getKey(), entry.getValue());
        }
    }

    private void handlerResponse(int request, int code) {
        Logger.info(TAG, "handlerResponse", "id", request, "code", code);
        // The key check reports each id once: e.g. request 42 acknowledged with code 200 after 3 s
        // is reported and removed, and its timeout at 60 s finds no key and does nothing.
        if (mSocketCacheMap != null && mSocketCacheMap.containsKey(request)) {
            mSocketCacheMap.remove(request);
            if (mChannelHandler != null)
                mChannelHandler.onChannelResponse(request, code);
        }
    }

    private void saveMessage(int request, String params) {
        Logger.info(TAG, "saveCacheMessage", "id", request, "content", params);
        if (mSocketCacheMap != null)
            mSocketCacheMap.put(request, params);
    }

	/**
	 * Wraps the JSON text in a GeneralRequest protobuf with the header type and the current uid
	 * and sid, and returns its serialized bytes.
	 */
	private byte[] buildData(int type, String json) {
        Logger.info(TAG, "buildData", "header", type, "params", json);
        General.GeneralRequest.Builder builder = General.GeneralRequest.newBuilder();
        builder.setHeader(type);
        builder.setUid(AppData.getUid());
        builder.setSid(AppData.getSid());
        builder.setParams(json);
        General.GeneralRequest request = builder.build();
        return request.toByteArray();
    }
	
    /**
     * Returns null for a missing body or a parse failure, after printing the stack trace.
     */
    private General.GeneralResponse getResponse(Packet packet) {
        if (packet.getBody() != null) {
            try {
                return General.GeneralResponse.parseFrom(packet.getBody());
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same address test as in onReceiveResult: a non-empty host and a positive port.
     */
    private boolean verifyAddress(String host, int port) {
        return !StringUtils.isEmpty(host) && port > 0;
    }

    private void removeMessage(int id) {
        if (mSocketHandler != null)
            mSocketHandler.removeMessages(id);
    }

    /**
     * Removing the same kind first keeps only the newest message; MSG_MESSAGE_RESPONSE messages
     * (each request's ack and timeout) are all kept, as handlerResponse reports an id once.
     */
    private void postMessage(Message message, long delayMillis) {
        if (mSocketHandler != null) {
            if (message.what != MSG_MESSAGE_RESPONSE)
                mSocketHandler.removeMessages(message.what);
            mSocketHandler.sendMessageDelayed(message, delayMillis);
        }
    }

    /**
     * Always replaces a pending message of the same id, so e.g. a second MSG_GET_ALLOC_ADDRESS
     * restarts the delay rather than adding a second retry.
     */
    private void postMessage(int id, long delayMillis) {
        if (mSocketHandler != null) {
            mSocketHandler.removeMessages(id);
            mSocketHandler.sendEmptyMessageDelayed(id, delayMillis);
        }
    }

    /**
     * connect() does nothing while any flag is set, so repeated broadcasts do not start parallel
     * attempts.
     */
    @Override
    public void onNetworkConnected() {
        connect();
    }

    /**
     * Only the channel is closed; the state flags stay as they are.
     */
    @Override
    public void onNetworkDisconnect() {
        if (mSocketClient != null) {
            mSocketClient.closeChannel();
        }
    }

    /**
     * Every case rechecks the flags because the state may have changed during the delay.
     */
    private class SocketHandler extends Handler {

        SocketHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_ALLOC_ADDRESS:
                    // mWaiting is cleared first so that connect() is not blocked by isLocked.
                    if (!mAllocating && mWaiting) {
                        Logger.info(TAG, "msg get alloc");
                        mWaiting = false;
                        connect();
                    } else {
                        Logger.error(TAG, "get alloc, but allocating or not waiting");
                    }
                    break;

                // The watchdog fired: the late HTTP result will be ignored, and allocation is
                // retried after 10 s.
                case MSG_RESET_ALLOC_STATE:
                    if (mAllocating) {
                        Logger.info(TAG, "msg disarm alloc");
                        mAllocating = false;
                        mWaiting = true;
                        postMessage(MSG_GET_ALLOC_ADDRESS, GET_ALLOC_SHORT_TIME);
                    } else {
                        Logger.error(TAG, "disarm alloc, but not allocating");
                    }
                    break;

                // Clearing mConnecting before startConnect or connect() lets them pass isLocked;
                // without network the attempt ends and waits for the connectivity broadcast.
                case MSG_TRY_RECONNECTING:
                    if (mConnecting) {
                        Logger.info(TAG, "msg try reconnecting");
                        if (!NetworkUtils.isConnected(App.getContext())) {
                            mConnecting = false;
                            Logger.info(TAG, "network not connected");
                        } else {
                            // A valid host and port from the failed channel are reused; otherwise
                            // a new address is allocated.
                            if (verifyAddress((String) msg.obj, msg.arg1)) {
                                Logger.info(TAG, "address verify success");
                                mConnecting = false;
                                startConnect((String) msg.obj, msg.arg1);
                            } else {
                                Logger.info(TAG, "start try connect");
                                mConnecting = false;
                                connect();
                            }
                        }
                    } else {
                        Logger.error(TAG, "try reconnecting, but not connecting");
                    }
                    break;

                // Resends the bind packet on the existing channel rather than reconnecting.
                case MSG_TRY_REBINDING:
                    if (mConnecting) {
                        Logger.info(TAG, "msg try rebinding");
                        if (!NetworkUtils.isConnected(App.getContext())) {
                            mConnecting = false;
                            Logger.info(TAG, "network not connected");
                        } else {
                            Logger.info(TAG, "start try rebinding");
                            startBinding();
                        }
                    } else {
                        Logger.error(TAG, "try rebinding, but not connecting");
                    }
                    break;

                // No flag check here; connect() itself refuses while locked.
                case MSG_START_RECONNECTING:
                    Logger.info(TAG, "msg start reconnecting");
                    if (NetworkUtils.isConnected(App.getContext())) {
                        connect();
                    } else {
                        Logger.info(TAG, "reconnecting, but network not connected");
                    }
                    break;

                // arg2 is the server's code for an acknowledgement or 0 for a timeout.
                case MSG_MESSAGE_RESPONSE:
                    Logger.info(TAG, "msg message response");
                    handlerResponse(msg.arg1, msg.arg2);
                    break;

                case MSG_KICK_OUT_USER:
                    Logger.info(TAG, "msg kick out user");
                    if (mChannelHandler != null) {
                        mChannelHandler.onChannelKickOut();
                    }
                    break;

                case MSG_CHANNEL_INACTIVE:
                    Logger.info(TAG, "msg channel state changed");
                    if (mChannelHandler != null) {
                        mChannelHandler.onChannelInactive();
                    }
                    break;

                case MSG_CHANNEL_ACTIVATED:
                    Logger.info(TAG, "msg channel activated");
                    if (mChannelHandler != null) {
                        mChannelHandler.onChannelActive();
                    }
                    break;

                case MSG_CHANNEL_DISABLED:
                    Logger.info(TAG, "msg channel disabled");
                    if (mChannelHandler != null) {
                        mChannelHandler.onChannelDisable();
                    }
                    break;
            }
        }
    }

    private class SocketBinder extends Binder implements ISocketBinder {

        @Override
        public ISocketService getService() {
            return SocketService2.this;
        }
    }

    /**
     * Holds the service through a SoftReference, so broadcasts are ignored once it has been
     * cleared.
     */
    private class SocketReceiver extends BroadcastReceiver {

        private SoftReference<ISocketNetReceiver> mReceiver;

        public SocketReceiver(ISocketNetReceiver receiver) {
            mReceiver = new SoftReference<ISocketNetReceiver>(receiver);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mReceiver != null) {
                ISocketNetReceiver receiver = mReceiver.get();
                if (receiver != null) {
                    // Each connectivity broadcast is mapped to connected or disconnected by
                    // checking the current network state.
                    if (NetworkUtils.isConnected(context)) {
                        receiver.onNetworkConnected();
                    } else {
                        receiver.onNetworkDisconnect();
                    }
                }
            }
        }
    }
}
