/*
 * A variant of NotificationWorker that posts only when Prefs.getLastMainTime() is not today;
 * otherwise it reports success without posting.
 */
package com.zennono.hula.worker;

import androidx.work.Worker;

import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.Prefs;

public class NotificationWorker30 extends NotificationWorker {

    @Override
    public WorkerResult doWork() {

        // 当天已进入过主界面，不再发送通知
        if(!DateTime.isToday(Prefs.getLastMainTime())) {
            return super.doWork();
        }

        return WorkerResult.SUCCESS;
    }
}
