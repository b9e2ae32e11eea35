/*
 * Holds one protocol frame, made of a fixed 11-byte header and an optional body. The parsing
 * constructors read seven header bytes in order (header, flags, 4-byte id, check byte) and receive
 * the body length as an argument. For outgoing frames, addFlag ORs bits into the flags and then
 * encode compresses the body. For incoming frames, decode reverses the compression.
 */
package com.zennono.hula.core.protobuf;

import com.zennono.hula.core.utils.IOUtils;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Packet {

    /**
     * 加解密
     */
    public static final byte FLAG_CRYPTO = 1;
    /**
     * 压缩
     */
    public static final byte FLAG_COMPRESS = 1 << 1;
    /**
     * 业务ACK
     */
    public static final byte FLAG_BIZ_ACK = 1 << 2;
    /**
     * 包头长度，包头是定长的
     */
    public static final int HEADER_LENGTH = 11;
    /**
     * 自动回复ACK
     */
    public static final byte FLAG_AUTO_ACK = 1 << 3;

    // body为json类型
    public static final byte FLAG_JSON_BODY = 1 << 4;

    private int mPid;
    /**
     * Each FLAG_ constant is one distinct bit: crypto 1, compress 2, biz ack 4, auto ack 8, json
     * body 16.
     */
    private byte mFlags;
    private byte mLrc;
    private byte mHeader;
    private byte[] mBody;


    public Packet() {

    }

    public Packet(byte header) {
        mHeader = header;
    }

    public Packet(byte header, byte[] body) {
        mHeader = header;
        mBody = body;
    }

    /**
     * Consumes exactly bodyLength body bytes after the header fields, and a length of zero or less
     * leaves the body null.
     */
    public Packet(int bodyLength, ByteBuf data) {
        mHeader = data.readByte();
        mFlags = data.readByte();
        mPid = data.readInt();
        mLrc = data.readByte();

        if (bodyLength > 0) {
            mBody = new byte[bodyLength];
            data.readBytes(mBody);
        }
    }

    /**
     * Unlike the ByteBuf form, the body here is everything left until end of stream, and
     * bodyLength only presizes the buffer.
     */
    public Packet(int bodyLength, DataInputStream in) throws IOException {
        mHeader = in.readByte();
        mFlags = in.readByte();
        mPid = in.readInt();
        mLrc = in.readByte();
        ByteArrayOutputStream out = new ByteArrayOutputStream(bodyLength);
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        mBody = out.toByteArray();
        out.close();
    }

    /**
     * Flags accumulate, so FLAG_COMPRESS then FLAG_JSON_BODY gives 2 | 16 = 18.
     */
    public Packet addFlag(byte flag) {
        mFlags |= flag;
        return this;
    }

    /**
     * 设置了FLAG_COMPRESS时压缩包体，标志只保留压缩结果
     * @return packet自身
     */
    public Packet encode() {
        byte compressed = 0;

        if (mBody != null && mBody.length > 0 && hasFlag(FLAG_COMPRESS)) {
            byte[] compressBody = IOUtils.compress(mBody);
            // If compression returns null or empty, the original body is kept and the compress
            // flag ends up cleared.
            if (compressBody != null && compressBody.length > 0) {
                mBody = compressBody;
                compressed = FLAG_COMPRESS;
            }
        }

        // All flags other than compress are dropped here: flags 18 become 2 if compression
        // succeeds, otherwise 0.
        mFlags = compressed;
        return this;
    }

    /**
     * 设置了FLAG_COMPRESS时解压包体
     * @return packet自身
     */
    public Packet decode() {
        if (mBody != null && mBody.length > 0 && hasFlag(FLAG_COMPRESS)) {
            byte[] decompressBody = IOUtils.decompress(mBody);
            // A null result keeps the body as received while the compress flag stays set.
            if (decompressBody != null) {
                mBody = decompressBody;
            }
        }

        return this;
    }

    private boolean hasFlag(byte flag) {
        return (flag & mFlags) != 0;
    }

    public int getBodyLength() {
        return mBody == null ? 0 : mBody.length;
    }

    /**
     * A 20-byte body gives a frame length of 31.
     */
    public int getLength() {
        return HEADER_LENGTH + getBodyLength();
    }

    public byte getHeader() {
        return mHeader;
    }

    public void setHeader(byte header) {
        mHeader = header;
    }

    public int getId() {
        return mPid;
    }

    public void setId(int mid) {
        this.mPid = mid;
    }

    public byte getFlags() {
        return mFlags;
    }

    public void setFlags(byte flags) {
        mFlags = flags;
    }

    public void setLrc(byte lrc) {
        this.mLrc = lrc;
    }

    public byte getLrc() {
        return mLrc;
    }

    public byte[] getBody() {
        return mBody;
    }

    public void setBody(byte[] body) {
        this.mBody = body;
    }
}
