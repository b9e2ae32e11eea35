package com.zennono.hula.core.data.constant;

/**
 * Chat ids of the chats the app makes itself.
 */
public class ChatId {

    /**
     * The chat of one timed local notification, by its config id.
     */
    public static String notification(int id) {
        return "system_notification_" + id;
    }
}
