/*
 * A WorkManager task that turns its input Data into a NotifyMessage and passes it to NotifyManager
 * to post a notification. channel, id and body are required. icon, title, level, notifyType and
 * params are optional and default to null or 0.
 */
package com.zennono.hula.worker;

import androidx.work.Data;
import androidx.work.Worker;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.notification.NotifyManager;
import com.zennono.hula.notification.NotifyMessage;

public class NotificationWorker extends Worker {

    @Override
    public WorkerResult doWork() {

        Data data = getInputData();
        boolean empty = data.getBoolean("empty", false);
        String channel = data.getString("channel", null);
        String id = data.getString("id", null);
        String body = data.getString("body", null);

        // Posting is skipped when the empty flag is true or when any required string fails
        // StringUtils.isEmpty.
        if(!empty && !StringUtils.isEmpty(channel) && !StringUtils.isEmpty(id) && !StringUtils.isEmpty(body)) {

            NotifyMessage message = new NotifyMessage();
            message.setChannel(channel);
            message.setId(id);
            message.setBody(body);
            message.setIcon(data.getString("icon", null));
            message.setTitle(data.getString("title", null));
            message.setLevel(data.getInt("level", 0));
            message.setNotifyType(data.getString("notifyType", null));
            message.setParams(data.getString("params", null));

            NotifyManager.getInstance(App.getContext()).createNotification(App.getContext(), message);
        }

        // Success is returned whether or not anything was posted, so skipped input is not retried
        // and work chained after this one still runs.
        return WorkerResult.SUCCESS;
    }

}
