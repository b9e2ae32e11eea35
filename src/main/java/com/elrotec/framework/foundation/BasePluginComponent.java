package com.elrotec.framework.foundation;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A plugin component is no Android component itself: the proxy component that hosts it (an
 * activity declared in the manifest) runs it, and it reaches Android through proxyComponent.
 */
public class BasePluginComponent<T extends Context> extends ContextWrapper {

    protected T proxyComponent;

    public BasePluginComponent() {
        super(null);
    }

    /** Called by the hosting proxy before any lifecycle call. */
    void attach(T proxy) {
        proxyComponent = proxy;
        attachBaseContext(proxy);
    }
}
