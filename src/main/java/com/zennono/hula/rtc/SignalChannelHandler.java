package com.zennono.hula.rtc;

import android.content.Context;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.ChannelHandler;

/**
 * Socket messages of type 10 (no other module uses 10): the signalling commands that the server
 * relays between users, see SignalManager. Ones delivered by the offline sync are stale and
 * dropped.
 */
public class SignalChannelHandler extends ChannelHandler {

    static final int TYPE = 10;

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public void onChannelMessage(Context context, boolean sync, IMMessage message) {
        if (!sync) {
            SignalManager.getInstance().onReceive(message);
        }
    }

    @Override
    public void onChannelResponse(Context context, int request, int code) {
        SignalManager.getInstance().onResponse(request, code);
    }

    @Override
    public void onChannelInactive(Context context) {
        SignalManager.getInstance().onDisconnected();
    }
}
