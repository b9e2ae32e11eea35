package com.zennono.hula.core.socket2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zennono.hula.core.protobuf.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SocketDataCodecTest {

    /**
     * A compressed packet goes through the encoder and back through the decoder, behind a
     * heartbeat byte and split in two reads.
     */
    @Test
    public void compressedPacketRoundTrip() {
        byte[] body = "{\"content\":\"hello hello hello hello\"}".getBytes(StandardCharsets.UTF_8);
        Packet sent = new Packet((byte) 7, body.clone());
        sent.setId(42);
        sent.addFlag(Packet.FLAG_CRYPTO).addFlag(Packet.FLAG_COMPRESS);

        EmbeddedChannel out = new EmbeddedChannel(new SocketDataEncoder());
        out.writeOutbound(sent);
        ByteBuf frame = out.readOutbound();
        assertEquals(Packet.FLAG_COMPRESS, frame.getByte(5));

        EmbeddedChannel in = new EmbeddedChannel(new SocketDataDecoder());
        in.writeInbound(Unpooled.wrappedBuffer(new byte[]{-128}), frame.readRetainedSlice(5));
        assertNull(in.readInbound());
        in.writeInbound(frame);
        Packet received = in.readInbound();
        assertEquals(7, received.getHeader());
        assertEquals(42, received.getId());
        assertArrayEquals(body, received.getBody());
    }
}
