/*
 * Streams a Packet as an OkHttp request body: an 11-byte frame (big-endian int length, header,
 * flags, big-endian int id, lrc) followed by the raw body bytes.
 */
package com.zennono.hula.core.api2;

import com.zennono.hula.core.protobuf.Packet;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class HttpBody extends RequestBody {

    private Packet mPacket;

    HttpBody(Packet packet) {
        mPacket = packet;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() throws IOException {
        // OkHttp sends this as Content-Length, so getLength() must equal the bytes writeTo emits.
        // With no packet, the default -1 means the length is unknown.
        return (mPacket != null) ? mPacket.getLength() : super.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (mPacket != null) {
            sink.writeInt(mPacket.getBodyLength());
            sink.writeByte(mPacket.getHeader());
            sink.writeByte(mPacket.getFlags());
            sink.writeInt(mPacket.getId());
            sink.writeByte(mPacket.getLrc());
            sink.write(mPacket.getBody());
        }
    }
}
