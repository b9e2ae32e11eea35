/*
 * Schedules a 30-day series of reminder notifications as one unique WorkManager chain of
 * NotificationWorker30 requests. notify30 stores the follow and friend lists and the message array
 * in static fields, then builds each request through getWorkRequest. getWorkRequest takes its body
 * text from getBody, which fills the text with a randomly chosen nickname from those fields. The
 * static state must be set before any request is built, and notify30 sets it before creating the
 * chain.
 */
package com.zennono.hula.worker;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.zennono.hula.core.App;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.RandomUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.notification.NotifyManager;
import com.zennono.notification.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotifyController30 {

    /**
     * Set by notify30 and read by getBody and the name pickers while the requests are built.
     */
    private static List<Integer> sFollowList;
    private static List<Integer> sFriendList;
    private static String[] sMessageArr;

    /**
     * 创建30天定时通知
     */
    public static void notify30(List<Integer> followList, List<Integer> friendList) {

        // If either list is missing or empty, nothing is scheduled and any earlier chain is left
        // in place, because this return comes before the cancel.
        if(followList == null || followList.isEmpty() || friendList == null || friendList.isEmpty()) {
            return;
        }

        sFollowList = followList;
        sFriendList = friendList;
        sMessageArr = App.getAppResources().getStringArray(R.array.notification_messages);

        // The same id names the unique work chain and is also put into every request's Data as the
        // notification id.
        String id = "777";
        WorkerManager.cancelUniqueWork(id);// 取消原有通知

        final long DAY_MILLIS_TIME = 24 * 60 * 60 * 1000;
        // Example: called at 20:00, with today's 08:00 as the base, the delay is 08:00 + 24h −
        // 20:00 = 12 hours. Called before 08:00, the delay exceeds 24 hours.
        final long INITIAL_DELAY = (TimeUtils.getTodayHour(8) + DAY_MILLIS_TIME) - System.currentTimeMillis();// 第一次通知的时差，在明天8点
        String title = App.getContext().getString(R.string.hula_label);

        WorkManager workManager = WorkManager.getInstance();
        if(workManager != null) { // 创建30天通知任务
            WorkContinuation workContinuation;

            // REPLACE drops any pending chain under the same name. Each delay runs once the
            // previous request has finished, so day 0 fires at 08:00, then 13:00 (+5h), then 20:00
            // (+7h).
            workContinuation = workManager.beginUniqueWork(id, ExistingWorkPolicy.REPLACE, getWorkRequest("hulaWorker", title, 0, 0, INITIAL_DELAY));// 加入序列

            workContinuation = workContinuation.then(getWorkRequest("hulaWorker", title, 0, 1, 1000L * 60 * 60 * 5))// 加入序列
                    .then(getWorkRequest("hulaWorker", title, 0, 2, 1000L * 60 * 60 * 7));// 加入序列

            // Days 1 to 29 each add 12h, 5h and 7h, which totals 24h, so each day starts again at
            // 08:00 after the previous 20:00. With day 0 the chain holds 90 requests.
            for (int i = 1; i < 30; i++) {
                workContinuation = workContinuation.then(getWorkRequest("hulaWorker", title, i, 0, DAY_MILLIS_TIME / 2))// 加入序列
                        .then(getWorkRequest("hulaWorker", title, i, 1, 1000L * 60 * 60 * 5))// 加入序列
                        .then(getWorkRequest("hulaWorker", title, i, 2, 1000L * 60 * 60 * 7));// 加入序列
            }
            // Nothing is scheduled until this call submits the whole chain at once.
            workContinuation.enqueue();
        }
    }

    /**
     * Every request carries the fixed id, level 1 and notifyType BOTH; of the arguments, only day
     * and index change the body. The tag is shared by all requests in the chain.
     */
    private static OneTimeWorkRequest getWorkRequest(String tag, String title, int day, int index, long delay) {
        Data.Builder builder = new Data.Builder();
        builder.putString("channel", NotifyManager.CHANNEL_BROADCAST_MESSAGE);
        builder.putString("id", "777");
        builder.putString("icon", null);
        builder.putString("title", title);
        builder.putString("body", getBody(day, index));
        builder.putInt("level", 1);
        builder.putString("notifyType", "BOTH");

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(NotificationWorker30.class);
        workBuilder.setInitialDelay(delay, TimeUnit.MILLISECONDS);// 设置启动任务时差
        workBuilder.setInputData(builder.build());// 设置参数
        workBuilder.addTag(tag);
        return workBuilder.build();
    }

    private static String getBody(int day, int index) {
        // Reuses day as the array index. Days past 6 are clamped, so the index is min(day, 6) * 3
        // + index; for example, day 10 with index 1 gives 6 * 3 + 1 = 19. A null array or an index
        // past its end yields an empty body.
        if(sMessageArr != null && (day = Math.min(day, 6) * 3 + index) < sMessageArr.length) {
            switch (day) {
                // Index 0 names a followed user, 5 and 20 are used verbatim, and every other index
                // names a friend.
                case 0:
                    return StringUtils.format(sMessageArr[day], getFollowName());
                case 5:
                case 20:
                    return sMessageArr[day];
                default:
                    return StringUtils.format(sMessageArr[day], getFriendName());
            }
        }
        return "";
    }

    private static String getFollowName() {
        // A random pick that needs a non-empty list, which notify30's early return guarantees. A
        // null nickname becomes an empty string.
        int index = RandomUtils.nextInt(sFollowList.size());
        String name = Users.getNickName(sFollowList.get(index));
        return name == null ? "" : name;
    }

    private static String getFriendName() {
        int index = RandomUtils.nextInt(sFriendList.size());
        String name = Users.getNickName(sFriendList.get(index));
        return name == null ? "" : name;
    }


}
