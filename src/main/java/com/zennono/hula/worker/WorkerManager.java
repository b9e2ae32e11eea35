package com.zennono.hula.worker;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.zennono.hula.notification.NotifyManager;

import java.util.concurrent.TimeUnit;

/**
 * Schedules local notifications through WorkManager as unique work chains of NotificationWorker.
 */
public class WorkerManager {

    private static final long DAY_MILLIS_TIME = 24 * 60 * 60 * 1000L;
    // A repeating game notice is posted at most this many times
    private static final int MAX_REPEAT = 30;

    public static void cancelUniqueWork(String name) {
        WorkManager workManager = WorkManager.getInstance();
        if (workManager != null) {
            workManager.cancelUniqueWork(name);
        }
    }

    /**
     * A game notice: posted after delay ms, then again every day (repeatMode 1) or week (2)
     * while within end ms from now. A later notice with the same id replaces the earlier one.
     */
    public static void sendGameNotification(String id, String title, String text, long delay,
                                            int repeatMode, long end, String params) {
        WorkManager workManager = WorkManager.getInstance();
        if (workManager == null) {
            return;
        }
        Data.Builder builder = new Data.Builder();
        builder.putString("channel", NotifyManager.CHANNEL_BROADCAST_MESSAGE);
        builder.putString("id", id);
        builder.putString("title", title);
        builder.putString("body", text);
        builder.putString("notifyType", "BOTH");
        builder.putString("params", params);
        Data data = builder.build();

        String name = "game_" + id;
        WorkContinuation continuation = workManager.beginUniqueWork(name, ExistingWorkPolicy.REPLACE,
                getWorkRequest(name, data, Math.max(delay, 0)));
        long interval = repeatMode == 1 ? DAY_MILLIS_TIME : repeatMode == 2 ? 7 * DAY_MILLIS_TIME : 0;
        // Each request's delay counts from the previous one in the chain
        for (int i = 1; interval > 0 && i < MAX_REPEAT && Math.max(delay, 0) + interval * i <= end; i++) {
            continuation = continuation.then(getWorkRequest(name, data, interval));
        }
        continuation.enqueue();
    }

    private static OneTimeWorkRequest getWorkRequest(String tag, Data data, long delay) {
        return new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag(tag)
                .build();
    }
}
