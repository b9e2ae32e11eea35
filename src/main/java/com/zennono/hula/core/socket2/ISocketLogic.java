package com.zennono.hula.core.socket2;

import com.zennono.hula.core.protobuf.Packet;

/**
 * What SocketClient reports about its channel.
 */
public interface ISocketLogic {

    void onConnectFailed(String host, int port);

    void onChannelActive();

    void onChannelInactive(String host, int port);

    void onChannelRead(Packet packet);

    // 需要发送心跳
    void onHeartbeat();
}
