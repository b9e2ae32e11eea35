package com.zennono.hula.call2;

import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.protobuf.general.General;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The other user's phone in a call test: a bare push-socket client of stubs/server that sends
 * and hears signalling commands (socket messages of msgType 10) as another app would.
 */
final class Peer {

    final int uid;
    private final String mSid;
    private final Socket mSocket;
    private final DataOutputStream mOut;
    private final Queue<JSONObject> mHeard = new ConcurrentLinkedQueue<>();
    private int mRequest;

    /** The phone of user, signed in to the push socket of the server on httpPort. */
    static Peer of(EntryRespData user, int httpPort) throws IOException {
        return new Peer(httpPort + 1, user.getUid(), user.getSid());
    }

    private Peer(int port, int uid, String sid) throws IOException {
        this.uid = uid;
        mSid = sid;
        mSocket = new Socket("127.0.0.1", port);
        mOut = new DataOutputStream(mSocket.getOutputStream());
        DataInputStream in = new DataInputStream(mSocket.getInputStream());
        write(2, 0, "{}");
        read(in);
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    JSONObject params = new JSONObject(read(in));
                    if (!params.has("request")) mHeard.add(params);
                }
            } catch (IOException | JSONException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(1, null, 0, null);
    }

    /** A signalling command (SignalManager.CMD_*) from this user. */
    void send(int command, String channelId, int to, String content) throws IOException {
        JSONObject msg = new JSONObject();
        try {
            msg.put("msgType", 10).put("contentType", command).put("chatId", channelId).put("from", uid)
                    .put("to", String.valueOf(to)).putOpt("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        write(7, ++mRequest, msg.toString());
    }

    /** The first signalling command of the given kind that reached this user (taken out), or null. */
    JSONObject heard(int command) {
        return take(10, command);
    }

    /** The first chat message (msgType 1) of the given content type that reached this user, or null. */
    JSONObject chat(int contentType) {
        return take(1, contentType);
    }

    private JSONObject take(int msgType, int contentType) {
        for (JSONObject msg : mHeard) {
            if (msg.optInt("msgType") == msgType && msg.optInt("contentType") == contentType && mHeard.remove(msg)) {
                return msg;
            }
        }
        return null;
    }

    void close() throws IOException {
        mSocket.close();
    }

    private synchronized void write(int header, int id, String params) throws IOException {
        byte[] body = General.GeneralRequest.newBuilder().setHeader(header).setUid(uid).setSid(mSid)
                .setParams(params).build().toByteArray();
        mOut.write(ByteBuffer.allocate(11 + body.length).putInt(body.length).put((byte) header).put((byte) 0)
                .putInt(id).put((byte) 0).put(body).array());
        mOut.flush();
    }

    private static String read(DataInputStream in) throws IOException {
        byte[] head = new byte[11];
        in.readFully(head);
        byte[] body = new byte[ByteBuffer.wrap(head).getInt()];
        in.readFully(body);
        return General.GeneralResponse.parseFrom(body).getParams();
    }
}
