/*
 * Application class that ties the platform and the call and signal managers to the app and user
 * lifecycle. It also routes channel traffic to handlers keyed by message type. In the main process
 * only, it fills a SparseArray of channel handlers. Each incoming message then goes to the one
 * handler matching its type, while active, inactive and response notices go to every handler. When
 * the channel becomes active it posts a sync-start event and requests the message list.
 * onReceiveResult keeps requesting pages until the last or an empty one, posting update events as
 * it goes and a stop event at the end.
 */
package com.zennono.hula.app;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zennono.hula.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.contact.ContactChannelHandler;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetMessageListRespData;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.discover.DynamicChannelHandler;
import com.zennono.hula.fcm.TokenRefreshService;
import com.zennono.hula.game.GameChannelHandler;
import com.zennono.hula.game.MailChannelHandler;
import com.zennono.hula.home.channel.HomeChannelHandler;
import com.zennono.hula.home.channel.TaskChannelHandler;
import com.zennono.hula.im.ChatChannelHandler;
import com.zennono.hula.im.SystemChannelHandler;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.platform.Platform;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalChannelHandler;
import com.zennono.hula.rtc.SignalManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HulaApp extends App implements HttpReceiver {

    /**
     * Stays null in any process other than the main one, which is why every dispatch path checks
     * it before use.
     */
    private SparseArray<ChannelHandler> mHandlers;

    @Override
    public void onCreate() {
        super.onCreate();
        // Platform setup, handlers and Firebase are initialised only in the main process, so other
        // processes run with no channel handlers.
        if (ApolloUtils.isMainProcess(this)) {
            Platform.getInstance().onAppCreate(this);
            initChannels();
            initFirebase();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The platform receives the base context before super attaches it, so it can act before
        // the Application context exists.
        Platform.getInstance().onAppAttach(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onTerminate() {
        Platform.getInstance().onAppTerminate();
        SignalManager.getInstance().logout();
        RtcManager.destroyEngine();
        super.onTerminate();
    }

    private void initFirebase() {
        // When no push token is available yet, TokenRefreshService is started to obtain it later.
        // Any exception from the Firebase calls is only printed, leaving the stored token
        // unchanged.
        execute(() -> {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("news");
                String pushToken = FirebaseInstanceId.getInstance().getToken();
                if (pushToken != null) {
                    AppData.setPushToken(pushToken);
                } else {
                    startService(new Intent(getContext(), TokenRefreshService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each handler is stored under its own getType(). With SparseArray.append, a second handler
     * reporting an existing type replaces the first, so types must be distinct.
     */
    private void initChannels() {
        mHandlers = new SparseArray<>();
        addHandler(new ChatChannelHandler());
        addHandler(new SystemChannelHandler());
        addHandler(new ContactChannelHandler());
        addHandler(new DynamicChannelHandler());
        addHandler(new GameChannelHandler());
        addHandler(new MailChannelHandler());
        addHandler(new TaskChannelHandler());
        addHandler(new HomeChannelHandler());
        addHandler(new BroadcastChannelHandler());
        addHandler(new SignalChannelHandler());
    }

    private void addHandler(ChannelHandler handler) {
        mHandlers.append(handler.getType(), handler);
    }

    private void onHandleMessages(boolean isSyncMsg, List<IMMessage> messages) {
        // A null list is treated as no messages rather than an error.
        if (messages != null) {
            for (IMMessage message : messages) {
                onHandleMessage(isSyncMsg, message);
            }
        }
    }

    private void onHandleMessage(boolean isSyncMsg, IMMessage message) {
        if (mHandlers != null) {
            // A message whose type has no registered handler is dropped without notice.
            ChannelHandler handler = mHandlers.get(message.getMsgType());
            if (handler != null) {
                handler.onChannelMessage(this, isSyncMsg, message);
            }
        }
    }

    @Override
    public void onChannelMessages(boolean isSyncMsg, List<IMMessage> messages) {
        execute(() -> onHandleMessages(isSyncMsg, messages));
    }

    @Override
    public void onChannelMessage(boolean isSyncMsg, IMMessage message) {
        execute(() -> onHandleMessage(isSyncMsg, message));
    }

    @Override
    public void onChannelResponse(int action, int ret) {
        execute(() -> {
            if (mHandlers != null) {
                int size = mHandlers.size();
                for (int i = 0; i < size; i++) {
                    mHandlers.valueAt(i).onChannelResponse(this, action, ret);
                }
            }
        });
    }

    @Override
    public void onChannelInactive() {
        execute(() -> {
            if (mHandlers != null) {
                int size = mHandlers.size();
                for (int i = 0; i < size; i++) {
                    mHandlers.valueAt(i).onChannelInactive(this);
                }
            }
        });
    }

    @Override
    public void onChannelActive() {
        // Call init, signal login and the sync requests run directly on the calling thread. Only
        // the per-handler notifications are passed to execute.
        CallManager.getInstance().init();
        SignalManager.getInstance().login();
        // The sync-start event is posted before the first page is requested, so listeners see 1400
        // before any 1402 or 1401 from onReceiveResult.
        startSyncMessage();
        getMessageList();
        execute(() -> {
            if (mHandlers != null) {
                int size = mHandlers.size();
                for (int i = 0; i < size; i++) {
                    mHandlers.valueAt(i).onChannelActive(this);
                }
            }
        });
    }

    @Override
    public void onChannelDisable() {
        // Disable and kick-out differ only in the string shown. Both post event 802 carrying that
        // same text under "tip".
        String tip = getString(R.string.login_expired);
        showSessionExpired(tip);
        CommonEvent event = new CommonEvent();
        event.setId(802);
        event.put("tip", tip);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onChannelKickOut() {
        String tip = getString(R.string.session_expired);
        showSessionExpired(tip);
        CommonEvent event = new CommonEvent();
        event.setId(802);
        event.put("tip", tip);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onUserLogin() {
        super.onUserLogin();
        Platform.getInstance().onUserLogin();
        CallManager.getInstance().init();
        SignalManager.getInstance().login();
    }

    @Override
    public void onUserLogout() {
        super.onUserLogout();
        VoiceLiveManager.getInstance().exitLiveRoom();
        SignalManager.getInstance().logout();
        Platform.getInstance().onUserLogout();
        CallManager.getInstance().exit();
        // Logout tears down the live room, signalling, platform session and calls in this order,
        // then requests a garbage collection.
        System.gc();
    }

    /*
     * sync message
     */
    private void getMessageList() {
        // The app itself is the receiver, so the reply arrives in onReceiveResult. That method
        // treats every successful reply as a message-list page.
        API.msgApi(this, (byte) 72, GeneralReqData.newInstance());
    }

    private void updateSyncMessage() {
        IMEvent update = new IMEvent();
        update.setId(1402);
        EventBus.getDefault().post(update);
    }

    private void startSyncMessage() {
        IMEvent start = new IMEvent();
        start.setId(1400);
        EventBus.getDefault().post(start);
    }

    private void stopSyncMessage() {
        IMEvent stop = new IMEvent();
        stop.setId(1401);
        EventBus.getDefault().post(stop);
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData result) {
        execute(() -> {
            if (result.isSuccess()) {
                GetMessageListRespData data = (GetMessageListRespData) result;
                // For example, a non-empty page without the last flag waits 3000 ms, passes its
                // list to the handlers as sync messages, posts 1402 and requests the next page. A
                // last or empty page is handled and followed by 1401. A failed reply posts 1401
                // without touching any messages.
                if (data.isLastFlag() || data.isEmpty()) {
                    onHandleMessages(true, data.getList());
                    stopSyncMessage();
                } else {
                    try {
                        // The sleep paces successive page requests. It holds whatever runs the
                        // execute task for three seconds each time, and an interrupt only skips
                        // the remaining wait.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    onHandleMessages(true, data.getList());
                    updateSyncMessage();
                    getMessageList();
                }
            } else {
                stopSyncMessage();
            }
        });
    }
}
