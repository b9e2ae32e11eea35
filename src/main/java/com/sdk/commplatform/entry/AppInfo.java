package com.sdk.commplatform.entry;

import android.content.Context;

/**
 * The game as it signs up with the platform: its context, app id and app key.
 */
public class AppInfo {

    public Context ctx;
    public int appId;
    public String appKey;

    public Context getCtx() {
        return ctx;
    }
}
