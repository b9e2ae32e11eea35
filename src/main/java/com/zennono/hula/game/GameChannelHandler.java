package com.zennono.hula.game;

import android.content.Context;

import com.zennono.hula.core.data.constant.MessageType;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.handler.ChannelHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Game messages from the socket go to the running game (GameService) as event 1201, the socket's
 * answers as event 1202 {id, code}: GameService picks out its own requests. Messages from the
 * offline sync belong to no running game and are dropped.
 */
public class GameChannelHandler extends ChannelHandler {

    @Override
    public int getType() {
        return MessageType.GAME;
    }

    @Override
    public void onChannelMessage(Context context, boolean sync, IMMessage message) {
        if (!sync) {
            GameEvent event = new GameEvent();
            event.setId(1201);
            event.setObj(message);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onChannelResponse(Context context, int request, int code) {
        GameEvent event = new GameEvent();
        event.setId(1202);
        event.put("id", request);
        event.put("code", code);
        EventBus.getDefault().post(event);
    }
}
