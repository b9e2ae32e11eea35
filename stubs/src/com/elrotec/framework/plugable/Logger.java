/*
 * Stand-in for the plugin host (com.elrotec Framework), which can't be had here: its logger,
 * handed on to android.util.Log.
 */
package com.elrotec.framework.plugable;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
