package com.elrotec.framework.foundation;

import android.content.Context;
import android.content.Intent;

/**
 * Rewrites the intents of plugin services. This SDK has plugin activities only, so every service
 * intent is started as it is.
 */
public class ProxyServiceBase {

    /** Always null: no service needs a proxy. */
    public static Intent generateProxyIntent(Context context, Intent intent) {
        return null;
    }
}
