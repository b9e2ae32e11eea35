package com.zennono.hula.im;

import android.content.Context;

import com.zennono.hula.core.data.constant.MessageType;
import com.zennono.hula.core.db.model.IMMessage;

/**
 * System messages from the socket; they are stored like chat messages.
 */
public class SystemChannelHandler extends IMChannelHandler {

    @Override
    public int getType() {
        return MessageType.SYSTEM;
    }

    @Override
    public void onChannelMessage(Context context, boolean sync, IMMessage message) {
        onGetMessage(sync, message);
    }
}
