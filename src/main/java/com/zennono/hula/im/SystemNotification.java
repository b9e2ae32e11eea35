/*
 * Turns local notifications into chats. On start it sends up to three one-off system messages,
 * controlled by stored flags and a stored day time. It then runs a timer chain that reads the
 * per-day config from SystemNotificationConfig and queues one Handler message for the next due
 * item. Handling that message inserts a notification chat and queues the following item, while a
 * second message kind restarts the chain. Preferences hold the shared state: first start time,
 * today's reference time, day time and per-dialog sent flags.
 */
package com.zennono.hula.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.constant.ChatId;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.SimpleChatDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMExtendA0;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.SimpleChat;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SystemNotification {
    private static final int MSG_TIMED_NOTIFICATION = 1;
    private static final int MSG_CHECK_TOMORROW = 2;

    /**
     * Order matters here. 3000 stores the current time as the day time, so 3001 and 3002 cannot
     * fire in the same call, because both need that time to be yesterday. Likewise 3001 resets it
     * before 3002 is checked, so at most one of them is sent per call.
     */
    public static void start() {
        startSystemNotification(3000);
        startSystemNotification(3001);
        startSystemNotification(3002);

        startTimedNotification();
        startGameNotification();
    }

    /**
     * Queues the next item from now, then a restart at the time returned by
     * TimeUtils.getDayHour(1, 0). When that time is not in the future, no restart is queued.
     */
    private static void startTimedNotification() {
        long time = System.currentTimeMillis();
        long next = TimeUtils.getDayHour(1, 0);
        long delay = next - time;

        postTimedNotification(time);
        if (delay > 0) {
            postMessageDelayed(MSG_CHECK_TOMORROW, delay);
        }
    }

    /**
     * The first call ever stores its time and later calls return that value, so the day index
     * counts from the first run.
     */
    private static long getStartTime(long time) {
        long startTime = Prefs.getNotificationStartTime();
        if (startTime == 0) {
            Prefs.setNotificationStartTime(time);
            startTime = time;
        }
        return startTime;
    }

    /**
     * Returns the first time stored today, replacing a value from an earlier day with the given
     * time. For example, if today's first call was at 10:00, a call at 10:30 gets the 10:00 value,
     * an offset of 1,800,000 ms.
     */
    private static long getTodayTime(long time) {
        long lastTime = Prefs.getNotificationTodayTime();
        if (!DateTime.isToday(lastTime)) {
            Prefs.setNotificationTodayTime(time);
        } else {
            time = lastTime;
        }
        return time;
    }

    /**
     * Takes the config array for the day index and queues the first item whose "time" offset is at
     * least the milliseconds since today's reference time. For example, with an offset of
     * 1,800,000 and items at 600,000 and 3,600,000, the second is posted after 1,800,000 ms.
     * Nothing is queued when the day has no config or no later item.
     */
    private static void postTimedNotification(long time) {
        long startTime = getStartTime(time);
        int day = TimeUtils.getDays(startTime, time);
        if (day >= 0) {
            JSONArray array = SystemNotificationConfig.getDayArray(day);
            if (array != null) {
                long todayTime = getTodayTime(time);
                long curTime = time - todayTime;
                if (curTime >= 0) {
                    JSONObject item = SystemNotificationConfig.findNext(array, curTime);
                    if (item != null) {
                        long itemTime = item.optLong("time");
                        long delay = itemTime - curTime;
                        if (delay >= 0) {
                            Message msg = new Message();
                            msg.what = MSG_TIMED_NOTIFICATION;
                            msg.obj = item;
                            postMessageDelayed(msg, delay);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that initializes the class, so all scheduling and sending
     * runs there.
     */
    private static Handler sHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sends the carried item, then schedules the next one from the current time.
                case MSG_TIMED_NOTIFICATION: {
                    long time = System.currentTimeMillis();
                    sendTimedNotification(time, (JSONObject) msg.obj);
                    postTimedNotification(time);
                    break;
                }
                // Clears both pending kinds first, so the chain restarts with a fresh day index
                // and reference time.
                case MSG_CHECK_TOMORROW: {
                    removeMessages(MSG_CHECK_TOMORROW);
                    removeMessages(MSG_TIMED_NOTIFICATION);
                    startTimedNotification();
                    break;
                }
            }
        }
    };

    /**
     * Removing pending messages of the same kind first keeps at most one pending per kind.
     */
    private static void postMessageDelayed(int what, long delay) {
        if (sHandler != null) {
            sHandler.removeMessages(what);
            sHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    private static void postMessageDelayed(Message msg, long delay) {
        if (sHandler != null) {
            sHandler.removeMessages(msg.what);
            sHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Creates a chat for the item's id only when none exists for the current user, so an item
     * handled twice adds nothing; ids that are not positive are ignored.
     */
    private static void sendTimedNotification(long time, JSONObject item) {
        if (item != null && item.length() > 0) {
            int id = JsonUtils.outInt(item, "id");
            if (id > 0) {
                String chatId = ChatId.notification(id);
                if (!IMChatDBManager.getInstance().exists(AppData.getUid(), chatId)) {
                    SimpleChat simpleChat = new SimpleChat();
                    simpleChat.setChatId(chatId);
                    simpleChat.setChatType(-1);

                    // Icon, title and content are stored as decimal strings of integer values, and
                    // the whole item JSON becomes the extend.
                    simpleChat.setIcon(String.valueOf(JsonUtils.outInt(item, "icon")));
                    simpleChat.setTitle(String.valueOf(JsonUtils.outInt(item, "title")));
                    simpleChat.setContent(String.valueOf(JsonUtils.outInt(item, "content")));
                    simpleChat.setExtend(item.toString());
                    SimpleChatDBManager.getInstance().insert(AppData.getUid(), simpleChat);

                    Chat chat = IM.createChat(chatId, -1, "", time, 1);
                    IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat, 1);

                    IMEvent event = new IMEvent();
                    event.setId(1440);
                    event.put("chatId", chatId);
                    event.put("chatType", -1);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    private static final int[] GAME_ARRAY = new int[]{9, 13, 19, 21};

    private static void startGameNotification() {
        TimeUtils.getTodayWeek();
    }

    /**
     * A set flag for this dialog id blocks any repeat; the flag is written only in
     * sendSystemNotification.
     */
    private static void startSystemNotification(int dialogId) {
        boolean isSend = Prefs.getNotificationFlag(dialogId);
        if (isSend) {
            return;
        }

        IMExtendA0 extend;
        switch (dialogId) {
            case 3000:
                extend = new IMExtendA0();
                extend.setTarget(15);
                sendSystemNotification(0, dialogId, extend);

                Prefs.setNotificationDayTime(System.currentTimeMillis());
                break;
            case 3001:
                if (TimeUtils.isYesterday(Prefs.getNotificationDayTime())) {
                    extend = new IMExtendA0();
                    extend.setTarget(15);
                    sendSystemNotification(0, dialogId, extend);

                    Prefs.setNotificationDayTime(System.currentTimeMillis());
                }
                break;
            case 3002:
                if (TimeUtils.isYesterday(Prefs.getNotificationDayTime())) {
                    extend = new IMExtendA0();
                    extend.setTarget(25);
                    sendSystemNotification(0, dialogId, extend);

                    Prefs.setNotificationDayTime(System.currentTimeMillis());
                }
                break;
        }
    }

    /**
     * Stores the message. It then either creates its chat with one unread, or updates the existing
     * chat's unread count, latest message id and sort key, before posting event 1443.
     */
    private static void sendSystemNotification(int title, int event, IMExtend extend) {
        IMContent content = new IMContent();
        content.setTitle(String.valueOf(title));
        content.setEvent(event);
        IMMessage message = IM.buildText("system_chat_notification", 9, content, extend);
        IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
        Chat chat = IMChatDBManager.getInstance().getItem(AppData.getUid(), message.getChatId());
        if (chat == null) {
            chat = IM.createChat(message.getChatId(), message.getToType(), message.getMoid(), message.getTime(), 1);
            IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat, 1);
        } else {
            chat.addUnreadCount();
            chat.setMoId(message.getMoid());
            chat.setSortKey(message.getTime());
            IMChatDBManager.getInstance().updateItem(AppData.getUid(), chat);
        }

        IMEvent event1 = new IMEvent();
        event1.setId(1443);
        event1.put("chatId", message.getChatId());
        event1.put("moId", message.getMoid());
        event1.put("sortKey", message.getTime());
        EventBus.getDefault().post(event1);

        // Written last, so the flag is set only after the message and chat are stored.
        Prefs.setNotificationFlag(event, true);
    }
}
