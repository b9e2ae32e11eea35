package com.zennono.hula.rtc;

/**
 * Told when the signalling login succeeds or fails and when it ends (code 0 = own logout).
 */
public interface SignalListener {

    void onSignalLoginSuccess();

    void onSignalLoginFailed();

    void onSignalLogout(int code);
}
