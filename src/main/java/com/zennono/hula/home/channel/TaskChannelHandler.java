package com.zennono.hula.home.channel;

import android.content.Context;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.constant.MessageType;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A task reward paid by the server, pushed as JSON content {qid, diamond, gold} with the balances
 * after the reward: stored and posted as event 2004, as a claimed reward is in TaskListActivity.
 */
public class TaskChannelHandler extends ChannelHandler {

    @Override
    public int getType() {
        return MessageType.TASK;
    }

    @Override
    public void onChannelMessage(Context context, boolean sync, IMMessage message) {
        JSONObject json = JsonUtils.toJsonObj(message.getContent());
        if (json == null || !json.has("diamond") || !json.has("gold")) {
            return;
        }
        AppData.updateCurrency(json.optInt("diamond"), json.optInt("gold"));
        UserEvent event = new UserEvent();
        event.setId(2004);
        EventBus.getDefault().post(event);
    }
}
