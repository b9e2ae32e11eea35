package com.zennono.hula.home.channel;

import android.content.Context;
import android.content.Intent;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.constant.MessageType;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.home.LevelUpActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Changes to the user's own profile, pushed as JSON content: "level" (new user level) and/or
 * "vip" (new VIP level). A higher level is stored and posted as event 2007; a live one also opens
 * the level-up screen. A VIP level is stored and posted as event 2001 for the user.
 */
public class HomeChannelHandler extends ChannelHandler {

    @Override
    public int getType() {
        return MessageType.HOME;
    }

    @Override
    public void onChannelMessage(Context context, boolean sync, IMMessage message) {
        JSONObject json = JsonUtils.toJsonObj(message.getContent());
        if (json == null) {
            return;
        }
        int oldLevel = AppData.getLevel();
        int level = json.optInt("level");
        if (level > oldLevel) {
            AppData.updateLevel(level);
            UserEvent event = new UserEvent();
            event.setId(2007);
            EventBus.getDefault().post(event);
            if (!sync) {
                Intent intent = new Intent(context, LevelUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("old_level", oldLevel);
                intent.putExtra("user_level", level);
                context.startActivity(intent);
            }
        }
        if (json.has("vip")) {
            AppData.updateVip(json.optInt("vip"));
            UserEvent event = new UserEvent();
            event.setId(2001);
            event.put("userId", AppData.getUid());
            EventBus.getDefault().post(event);
        }
    }
}
