package com.zennono.hula.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts BroadcastEvent 401 on every connectivity change, with "connected" read from the current
 * network state.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastEvent event = new BroadcastEvent();
        event.setId(401);
        event.put("connected", NetworkUtils.isConnected(context));
        EventBus.getDefault().post(event);
    }
}
