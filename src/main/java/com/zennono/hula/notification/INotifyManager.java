package com.zennono.hula.notification;

import android.content.Context;
import android.content.Intent;

/**
 * Posts and removes the app's system notifications. Each channel id is also its visible name.
 */
public interface INotifyManager {

    String CHANNEL_CHAT_MESSAGE = "Chat";
    String CHANNEL_BROADCAST_MESSAGE = "Broadcast";
    String CHANNEL_SYSTEM_MESSAGE = "System";
    String[] CHANNELS = {CHANNEL_CHAT_MESSAGE, CHANNEL_BROADCAST_MESSAGE, CHANNEL_SYSTEM_MESSAGE};

    // Opens the launcher with the message params when tapped
    void createNotification(Context context, NotifyMessage msg);

    void createNotification(Context context, Intent intent, NotifyMessage msg);

    void cancelNotification(int id);

    void clearNotifications();
}
