/*
 * Posts, cancels and clears local notifications through one lazily created instance that wraps
 * NotificationManagerCompat. Construction registers every channel id in CHANNELS on Android O and
 * later, so on those versions a message's channel must be one of them. createNotification turns a
 * NotifyMessage into a notification. Its id string becomes both the PendingIntent request code and
 * the notification id, its notify type picks the default sound, vibration and light behaviour, and
 * its level picks the flags. The two-argument form builds the tap intent from the app's launcher
 * activity with the message params attached.
 */
package com.zennono.hula.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.zennono.hula.core.utils.StringUtils;
import com.zennono.notification.R;

public class NotifyManager implements INotifyManager {

    private static INotifyManager sInstance;

    private NotificationManagerCompat mNotificationManagerCompat;

    /**
     * Creates the single instance on the first call; any context passed on later calls is ignored.
     */
    public static INotifyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotifyManager(context);
        }
        return sInstance;
    }

    private NotifyManager(Context context) {
        createNotificationChannel(context);
        mNotificationManagerCompat = NotificationManagerCompat.from(context);
    }

    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifyManager = context.getSystemService(NotificationManager.class);
            if (notifyManager != null) {
                for (String channel : CHANNELS) {
                    // The id, visible name and description all use the same string, and creating a
                    // channel id that already exists does not add a duplicate.
                    NotificationChannel notifyChannel = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT);
                    notifyChannel.setDescription(channel);
                    notifyManager.createNotificationChannel(notifyChannel);
                }
            }
        }
    }

    @Override
    public void createNotification(Context context, NotifyMessage msg) {
        Intent intent = getLaunchIntent(context, msg.getParams());
        createNotification(context, intent, msg);
    }

    @Override
    public void createNotification(Context context, Intent intent, NotifyMessage msg) {
        int mode = getNotifyType(msg.getNotifyType());
        // Ids below 1 are raised to 1, so "42" stays 42 and "-5" becomes 1. sendNotification
        // derives the same value, so a repeated id replaces both the shown notification and,
        // through FLAG_UPDATE_CURRENT, this intent's extras.
        int requestCode = Math.max(StringUtils.parseInt(msg.getId()), 1);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notify = new NotificationCompat.Builder(context, msg.getChannel())
                .setDefaults(mode)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.colorTheme))
                .setShowWhen(true)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getBody())
                .setAutoCancel(true)
                .setFullScreenIntent(pendingIntent, true)
                .setContentIntent(pendingIntent)
                .build();
        sendNotification(notify, msg);
    }

    private void sendNotification(Notification notification, NotifyMessage msg) {
        // Level 1 makes the notification survive clear-all yet disappear when tapped. Other levels
        // alert only for the first post under an id, not for replacements.
        if (msg.getLevel() == 1) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
        } else {
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }
        int id = StringUtils.parseInt(msg.getId());
        id = Math.max(id, 1);
        mNotificationManagerCompat.notify(id, notification);
    }

    private int getNotifyType(String notifyType) {
        int type = Notification.DEFAULT_LIGHTS;
        if (notifyType != null) {
            // Matching is case-sensitive: "BOTH" gives sound plus vibration, while "sound" or any
            // other unknown value falls to DEFAULT_ALL, and null keeps lights only.
            switch (notifyType) {
                case "NONE":
                    // keeps the lights-only default
                    break;
                case "SOUND":
                    type = Notification.DEFAULT_SOUND;
                    break;
                case "VIBRATE":
                    type = Notification.DEFAULT_VIBRATE;
                    break;
                case "BOTH":
                    type = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    break;
                default:
                    type = Notification.DEFAULT_ALL;
                    break;
            }
        }
        return type;
    }

    private Intent getLaunchIntent(Context context, String params) {
        // Returns null when the package has no launcher activity; the params string rides along as
        // the "params" extra.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("params", params);
        }
        return intent;
    }

    @Override
    public void cancelNotification(int id) {
        // Callers must pass the clamped id that sendNotification used, not the raw message id.
        if (mNotificationManagerCompat != null) {
            mNotificationManagerCompat.cancel(id);
        }
    }

    @Override
    public void clearNotifications() {
        if (mNotificationManagerCompat != null) {
            mNotificationManagerCompat.cancelAll();
        }
    }

}
