/*
 * Supplies system notification templates by event code from a static table filled once from paired
 * resource arrays; SystemTextParser reads it.
 */
package com.zennono.hula.message.utils;

import android.content.Context;
import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.message.R;

public class SystemNotificationText {

    private static SparseArray<String> sSparseArray;

    /**
     * Builds only on the first call; ids and texts are matched by position and the longer array's
     * surplus is dropped.
     */
    public static void check(Context context, int idRes, int textRes) {
        if (sSparseArray == null) {
            sSparseArray = new SparseArray<>();
            int[] ids = context.getResources().getIntArray(idRes);
            String[] names = context.getResources().getStringArray(textRes);
            int len = Math.min(ids.length, names.length);
            for (int i = 0; i < len; i++) {
                sSparseArray.put(ids[i], names[i]);
            }
        }
    }

    public static String getText(int event) {
        check(App.getContext(), R.array.system_notification_keys,  R.array.system_notification_values);
        // Null for unmapped events.
        return sSparseArray.get(event);
    }
}
