package com.zennono.hula.core.socket2;

import com.zennono.hula.core.protobuf.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Reads the frames SocketDataEncoder writes: a lone byte -128 is the server's heartbeat answer and
 * is dropped; anything else waits for the 11-byte head and the whole body.
 */
public class SocketDataDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if (in.getByte(in.readerIndex()) == -128) {
            in.skipBytes(1);
            return;
        }
        if (in.readableBytes() < Packet.HEADER_LENGTH) {
            return;
        }
        int length = in.getInt(in.readerIndex());
        if (in.readableBytes() < Packet.HEADER_LENGTH + length) {
            return;
        }
        in.skipBytes(4);
        out.add(new Packet(length, in).decode());
    }
}
