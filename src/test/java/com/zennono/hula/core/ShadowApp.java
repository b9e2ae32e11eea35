package com.zennono.hula.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/** Robolectric ends every test with Application.onTerminate, where App exits the process. */
@Implements(App.class)
public class ShadowApp extends ShadowApplication {
    @Implementation
    protected void onTerminate() {
    }
}
