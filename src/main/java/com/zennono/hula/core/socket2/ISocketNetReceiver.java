package com.zennono.hula.core.socket2;

/**
 * Network changes seen by the connectivity receiver.
 */
public interface ISocketNetReceiver {

    void onNetworkConnected();

    void onNetworkDisconnect();
}
