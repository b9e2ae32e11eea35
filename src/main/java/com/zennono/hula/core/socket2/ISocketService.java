package com.zennono.hula.core.socket2;

import com.zennono.hula.core.handler.IChannelHandler;

/**
 * The push socket as the application sees it.
 */
public interface ISocketService {

    void bind(IChannelHandler channelHandler);

    void connect();

    boolean connected();

    void disconnect();

    void sendMessage(int request, String params);

    void background(boolean background);
}
