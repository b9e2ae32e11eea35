package com.zennono.hula.core.tools;

import android.provider.Settings;

import com.zennono.hula.core.App;

import java.util.UUID;

/**
 * Identifies this installation to the server.
 */
public class Device {

    private static String sRandomId;

    /**
     * The system's ANDROID_ID, or a random id kept for this run when the system has none.
     */
    public static String getHardwareId() {
        String id = Settings.Secure.getString(App.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            if (sRandomId == null) {
                sRandomId = UUID.randomUUID().toString().replace("-", "");
            }
            id = sRandomId;
        }
        return id;
    }
}
