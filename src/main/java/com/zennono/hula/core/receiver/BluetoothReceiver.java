package com.zennono.hula.core.receiver;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennono.hula.core.event.BroadcastEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts BroadcastEvent 403 when a bluetooth headset connects or disconnects ("connected").
 */
public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastEvent event = new BroadcastEvent();
        event.setId(403);
        event.put("connected", intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED);
        EventBus.getDefault().post(event);
    }
}
