package com.zennono.hula.live;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.protobuf.general.General;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's phone in a voice room test: it calls stubs/server over HTTP (the app's frames)
 * and sends and hears room signalling on its own push socket, as another app would.
 */
final class RoomPeer {

    final int uid;
    private final String mSid;
    private final Socket mSocket;
    private final DataOutputStream mOut;
    private final List<VoiceLiveMessage> mHeard = new CopyOnWriteArrayList<>();
    private int mRequest;

    RoomPeer(EntryRespData user) throws IOException {
        uid = user.getUid();
        mSid = user.getSid();
        mSocket = new Socket("127.0.0.1", new URL(Server.getUserUrl()).getPort() + 1);
        mOut = new DataOutputStream(mSocket.getOutputStream());
        DataInputStream in = new DataInputStream(mSocket.getInputStream());
        write(2, 0, "{}");
        read(in);
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    JSONObject msg = new JSONObject(read(in));
                    // channel (6) and peer (7) messages carry a VoiceLiveMessage
                    int cmd = msg.optInt("contentType");
                    if (msg.optInt("msgType") == 10 && (cmd == 6 || cmd == 7)) {
                        mHeard.add(new VoiceLiveMessage(msg.optString("content")));
                    }
                }
            } catch (IOException | JSONException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        signal(1, null, null);
    }

    /** A live (URL) op of this user: the reply's params, or null when it failed. */
    JSONObject live(int header, String params) throws IOException, JSONException {
        return call(Server.getLiveUrl(), header, params);
    }

    JSONObject user(int header, String params) throws IOException, JSONException {
        return call(Server.getUserUrl(), header, params);
    }

    /** Joins the signalling channel of room rid. */
    void join(int rid) throws IOException {
        signal(3, "voice_room_" + rid, null);
    }

    /** A room message from this user on the channel of room rid. */
    void say(int rid, int type, int cmd, String content, String extend) throws IOException {
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(uid);
        message.setType(type);
        message.setCmd(cmd);
        message.setContent(content);
        message.setExtend(extend);
        signal(6, "voice_room_" + rid, message.toString());
    }

    /** The last heard room message of type and cmd, or null. */
    VoiceLiveMessage heard(int type, int cmd) {
        VoiceLiveMessage last = null;
        for (VoiceLiveMessage msg : mHeard) {
            if (msg.getType() == type && msg.getCmd() == cmd) last = msg;
        }
        return last;
    }

    void close() throws IOException {
        mSocket.close();
    }

    private JSONObject call(String url, int header, String params) throws IOException, JSONException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(frame(header, 0, General.GeneralRequest.newBuilder().setHeader(header)
                .setUid(uid).setSid(mSid).setParams(params).build().toByteArray()));
        General.GeneralResponse resp;
        try (DataInputStream in = new DataInputStream(http.getInputStream())) {
            resp = General.GeneralResponse.parseFrom(body(in));
        }
        return resp.getCode() == 1000 ? new JSONObject(resp.getParams().isEmpty() ? "{}" : resp.getParams()) : null;
    }

    private void signal(int command, String channel, String content) throws IOException {
        JSONObject msg = new JSONObject();
        try {
            msg.put("msgType", 10).put("contentType", command).putOpt("chatId", channel).put("from", uid)
                    .putOpt("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        write(7, ++mRequest, msg.toString());
    }

    private synchronized void write(int header, int id, String params) throws IOException {
        mOut.write(frame(header, id, General.GeneralRequest.newBuilder().setHeader(header).setUid(uid)
                .setSid(mSid).setParams(params).build().toByteArray()));
        mOut.flush();
    }

    private static byte[] frame(int header, int id, byte[] body) {
        return ByteBuffer.allocate(11 + body.length).putInt(body.length).put((byte) header).put((byte) 0)
                .putInt(id).put((byte) 0).put(body).array();
    }

    private static byte[] body(DataInputStream in) throws IOException {
        byte[] head = new byte[11];
        in.readFully(head);
        byte[] body = new byte[ByteBuffer.wrap(head).getInt()];
        in.readFully(body);
        return body;
    }

    private static String read(DataInputStream in) throws IOException {
        return General.GeneralResponse.parseFrom(body(in)).getParams();
    }
}
