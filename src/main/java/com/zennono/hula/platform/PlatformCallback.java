package com.zennono.hula.platform;

import android.os.Bundle;

/**
 * Result of a platform step: code 1 success, 0 cancelled, -1 failed; data may be null.
 */
public interface PlatformCallback {

    void onCallback(int code, Bundle data);
}
