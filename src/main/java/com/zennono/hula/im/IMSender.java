package com.zennono.hula.im;

import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.IMEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends chat messages over the socket, one request id each. The socket's answer to that id
 * (code 1000 delivered; anything else, 0 = no answer in time, failed) gives state 6 or 5 and is
 * posted as event 1404. A message counts as sending until then, and is not sent twice meanwhile.
 */
class IMSender {
    private final Map<String, IMMessage> mSendingMap = new HashMap<>();
    private final SparseArray<String> mRequests = new SparseArray<>();

    synchronized void send(IMMessage message) {
        if (mSendingMap.containsKey(message.getMoid())) {
            return;
        }
        int request = App.getRequestId();
        mSendingMap.put(message.getMoid(), message);
        mRequests.put(request, message.getMoid());
        App.sendMessage(request, message.toJsonData());
    }

    /**
     * Answers to requests of other senders are ignored.
     */
    synchronized void onResponse(int request, int code) {
        String moid = mRequests.get(request);
        if (moid == null) {
            return;
        }
        mRequests.remove(request);
        IMMessage message = mSendingMap.remove(moid);
        boolean result = code == HttpConst.Code.SUCCESS;
        int state = result ? 6 : 5;
        message.setState(state);
        IMMessageDBManager.getInstance().updateState(AppData.getUid(), moid, state);
        IMEvent event = new IMEvent();
        event.setId(1404);
        event.put("chatId", message.getChatId());
        event.put("chatType", message.getToType());
        event.put("moId", moid);
        event.put("state", state);
        event.put("contentType", message.getContentType());
        event.put("result", result);
        EventBus.getDefault().post(event);
    }

    synchronized boolean isSending(String moid) {
        return mSendingMap.containsKey(moid);
    }
}
