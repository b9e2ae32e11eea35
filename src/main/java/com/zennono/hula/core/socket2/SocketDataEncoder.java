/*
 * Turns an outgoing Packet into its wire frame. The frame is either a lone -128 byte, or an
 * 11-byte header followed by the body. The header holds a 4-byte body length, a header byte, a
 * flags byte, a 4-byte id and an lrc byte.
 */
package com.zennono.hula.core.socket2;

import com.zennono.hula.core.protobuf.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class SocketDataEncoder extends MessageToByteEncoder<Packet> {
    @Override
    protected void encode(ChannelHandlerContext ctx, Packet msg, ByteBuf out) throws Exception {
        // A -128 header is sent as that one byte only, with no length, id or body.
        if (msg.getHeader() == -128) {
            out.writeByte(-128);
        } else {
            msg.encode();
            out.writeInt(msg.getBodyLength());
            out.writeByte(msg.getHeader());
            out.writeByte(msg.getFlags());
            out.writeInt(msg.getId());
            out.writeByte(msg.getLrc());
            if (msg.getBodyLength() > 0) {
                out.writeBytes(msg.getBody());
            }
        }
    }
}
