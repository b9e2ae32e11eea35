package com.zennono.hula.core.socket2;

/**
 * The binder SocketService2 returns from onBind.
 */
public interface ISocketBinder {

    ISocketService getService();
}
