package com.zennono.hula.app;

import android.content.Context;

import com.zennono.hula.core.data.constant.MessageType;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * App-wide announcements shown as barrages in voice rooms; from = the user concerned, content
 * JSON. contentType 1: a VIP came online {vip} -> event 2136; contentType 2: a gift was sent in a
 * room {target, rid, iid, count} -> event 2141. Old ones from the offline sync are dropped.
 */
class BroadcastChannelHandler extends ChannelHandler {

    @Override
    public int getType() {
        return MessageType.BROADCAST;
    }

    @Override
    public void onChannelMessage(Context context, boolean sync, IMMessage message) {
        JSONObject json = JsonUtils.toJsonObj(message.getContent());
        if (sync || json == null) {
            return;
        }
        VoiceEvent event = new VoiceEvent();
        event.put("uid", message.getFrom());
        switch (message.getContentType()) {
            case 1:
                event.setId(2136);
                event.put("vip", json.optInt("vip"));
                break;
            case 2:
                event.setId(2141);
                event.put("target", json.optInt("target"));
                event.put("rid", json.optInt("rid"));
                event.put("iid", json.optInt("iid"));
                event.put("count", json.optInt("count"));
                break;
            default:
                return;
        }
        EventBus.getDefault().post(event);
    }
}
