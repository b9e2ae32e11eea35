/*
 * Loads a day-by-day schedule from the notification_config.json asset once and answers lookups on
 * it. The outer array is indexed by day, and each entry is an array of items carrying a "time"
 * offset.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.AssetsUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemNotificationConfig {
    private static JSONArray sData;

    /**
     * A missing or empty asset leaves sData null, so each later call reads the asset again.
     */
    private static void check() {
        if (sData == null) {
            String data = AssetsUtils.getText(App.getContext(), "notification_config.json");
            if (!StringUtils.isEmpty(data)) {
                sData = JsonUtils.toJsonArr(data);
            }
        }
    }

    public static JSONArray getDayArray(int day) {
        check();
        // A day past the last entry, or an entry that is not an array, yields null.
        if (sData != null && day < sData.length()) {
            return sData.optJSONArray(day);
        }
        return null;
    }

    /**
     * Returns the first item whose "time" is at least timestamp, so items must be in ascending
     * time order to get the nearest one. It returns null when none qualifies.
     */
    public static JSONObject findNext(JSONArray array, long timestamp) {
        JSONObject jsonObject = null;
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.optJSONObject(i);
                long itemTimestamp = obj.optLong("time");
                if (itemTimestamp >= timestamp) {
                    jsonObject = obj;
                    break;
                }
            }
        }
        return jsonObject;
    }
}
