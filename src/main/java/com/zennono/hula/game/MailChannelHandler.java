package com.zennono.hula.game;

import android.content.Context;

import com.zennono.hula.core.data.constant.MessageType;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.handler.ChannelHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Game mail from the socket (chatId = game id), synced ones too: event 1204, on which GameService
 * stores it and tells the game the new mail count.
 */
public class MailChannelHandler extends ChannelHandler {

    @Override
    public int getType() {
        return MessageType.MAIL;
    }

    @Override
    public void onChannelMessage(Context context, boolean sync, IMMessage message) {
        GameEvent event = new GameEvent();
        event.setId(1204);
        event.setObj(message);
        EventBus.getDefault().post(event);
    }
}
