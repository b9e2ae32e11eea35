package com.zennono.hula.app;

/**
 * Told by EntryManager when a third-party login finds no account (reply 1115), so the screen can
 * start that platform's registration.
 */
public interface EntryListener {

    void onOtherRegister(int platformId);
}
