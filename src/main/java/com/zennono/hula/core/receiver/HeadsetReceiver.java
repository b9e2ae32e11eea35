package com.zennono.hula.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennono.hula.core.event.BroadcastEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts BroadcastEvent 402 when a wired headset is plugged in or out ("connected").
 */
public class HeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastEvent event = new BroadcastEvent();
        event.setId(402);
        event.put("connected", intent.getIntExtra("state", 0) == 1);
        EventBus.getDefault().post(event);
    }
}
