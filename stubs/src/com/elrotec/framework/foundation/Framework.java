/*
 * Stand-in for the plugin host (com.elrotec Framework), which can't be had here. A plain host: its
 * one plugin is built in (GamePluginService, no payment provider behind it), init succeeds for any
 * context, and getService finds that plugin by interface and service name once init has run.
 */
package com.elrotec.framework.foundation;

import android.content.Context;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.plugable.GamePluginService;

public final class Framework {

    public interface OnInitListener {
        void onInit(boolean success);
    }

    private static final Framework sInstance = new Framework();

    private GamePluginService mGamePlugin;

    public static Framework getInstance() {
        return sInstance;
    }

    // The only key is CheckBuildInPluginExistence; the built-in plugin always exists here
    public void config(ConfigType type, Object value) {
    }

    /** Reports false for a null context; the plugin is made once and kept. */
    public synchronized void init(Context context, OnInitListener listener) {
        if (context != null && mGamePlugin == null) {
            mGamePlugin = new GamePluginService(context.getApplicationContext());
        }
        listener.onInit(context != null);
    }

    public synchronized Object getService(String interfaceName, String serviceName) {
        return "IServiceGamePlugin".equals(interfaceName) && "GamePluginService".equals(serviceName)
                ? mGamePlugin : null;
    }
}
