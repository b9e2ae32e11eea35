/*
 * Reports finished tasks to the server through the user API, each event mapped to a fixed type,
 * subclass, count and id. Daily tasks are sent at most once a day. The time of the last successful
 * report is kept in Prefs under a key built from type, subclass and id, and the report is skipped
 * when that time is today.
 */
package com.zennono.hula.core.tools;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;

public class TaskTrigger {

    public static void onAdvertisingOK() {
        onTaskFinish(true, 0, 4, 1, 1);
    }

    public static void onInvitingOK() {
        onTaskFinish(true, 0, 4, 1, 2);
    }

    public static void onAddFriendOK() {
        onTaskFinish(true, 4, 17, 1, 0);
    }

    public static void onChattingOK(int chatType) {
        // chatType 1 maps to subclass 14, any other value to 15.
        onTaskFinish(true, 3, chatType == 1 ? 14 : 15, 1, 0);
    }

    public static void onGameShareOK(int shareType) {
        // Only shareType 4 is reported, and as a non-daily task, so every such share is sent.
        if (shareType == 4) {
            onTaskFinish(false, 9, 22, 0, 0);
        }
    }

    private static void onTaskFinish(boolean daily, int type, int subclass, int count, int id) {
        // Example: onAddFriendOK builds the key 4_17_0.
        final String timeKey = type + "_" + subclass + "_" + id;
        if (daily && DateTime.isToday(Prefs.getTaskUpdateTime(timeKey))) {
            return;
        }
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("type", type);
        reqData.put("subclass", subclass);
        reqData.put("count", count);
        reqData.putInt("id", id);
        // The stored time changes only on success, so a failed report is sent again on the next
        // trigger the same day.
        API.userApi((code, resp) -> {
            if (resp.isSuccess()) {
                Prefs.setTaskUpdateTime(timeKey, System.currentTimeMillis());
            }
        }, (byte) -43, reqData);
    }
}
