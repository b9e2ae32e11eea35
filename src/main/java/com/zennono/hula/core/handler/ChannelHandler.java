package com.zennono.hula.core.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.Event;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the socket messages of one msgType (getType). Every method does nothing by default, so a
 * handler overrides only what it needs.
 */
public abstract class ChannelHandler {

    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public int getType() {
        return 0;
    }

    public void onChannelMessage(Context context, boolean sync, IMMessage message) {
    }

    public void onChannelResponse(Context context, int request, int code) {
    }

    public void onChannelActive(Context context) {
    }

    public void onChannelInactive(Context context) {
    }

    /**
     * Handlers run off the main thread: the event is posted from the main thread after delay
     * milliseconds, so events with a smaller delay reach subscribers first.
     */
    protected void postAsyncEvent(Event event, int delay) {
        sHandler.postDelayed(() -> EventBus.getDefault().post(event), delay);
    }
}
