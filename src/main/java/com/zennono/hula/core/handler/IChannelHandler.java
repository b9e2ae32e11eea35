package com.zennono.hula.core.handler;

import com.zennono.hula.core.db.model.IMMessage;

import java.util.List;

/**
 * What the socket service reports to the application.
 */
public interface IChannelHandler {

    // 绑定成功
    void onChannelActive();

    // 连接断开
    void onChannelInactive();

    // 被踢下线
    void onChannelKickOut();

    // 绑定多次失败
    void onChannelDisable();

    void onChannelMessage(boolean offline, IMMessage message);

    void onChannelMessages(boolean offline, List<IMMessage> messages);

    // 发送消息的应答，code 0 为超时
    void onChannelResponse(int request, int code);
}
