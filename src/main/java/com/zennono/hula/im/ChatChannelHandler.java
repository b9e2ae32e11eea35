package com.zennono.hula.im;

import android.content.Context;

import com.zennono.hula.core.data.constant.MessageType;
import com.zennono.hula.core.db.model.IMMessage;

/**
 * Chat messages from the socket, and the socket's answers to the messages IMSender sent.
 */
public class ChatChannelHandler extends IMChannelHandler {

    @Override
    public int getType() {
        return MessageType.CHAT;
    }

    @Override
    public void onChannelMessage(Context context, boolean sync, IMMessage message) {
        onGetMessage(sync, message);
    }

    @Override
    public void onChannelResponse(Context context, int request, int code) {
        IM.onSendResponse(request, code);
    }
}
