package com.sdk.commplatform;

import android.os.Bundle;

/**
 * Listeners of the login and payment calls.
 */
public class MiscCallbackListener {

    public interface OnLoginProcessListener {
        void finishLoginProcess(int code);
    }

    public interface OnClientLoginProcessListener {
        void finishLoginProcess(int code, Bundle data);
    }

    public interface OnPayProcessListener {
        void finishPayProcess(int code);
    }
}
