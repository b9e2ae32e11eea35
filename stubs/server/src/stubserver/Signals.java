package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signalling relay: socket messages (header 7) of msgType 10, as rtc.SignalManager sends them.
 * contentType is the command: 1 login, 2 logout, 3 join chatId, 4 leave chatId, 6 channel message,
 * 7 peer message, 8-11 invite / accept / refuse / end to the uid in "to", 12 member query. Each
 * request is acknowledged ({"request", "code"}); commands reach the others as msgType 10 messages
 * with "from" set to the sender.
 */
final class Signals {

    private static final int TYPE = 10;

    private final SocketServer mSocket;
    private final Set<Integer> mOnline = ConcurrentHashMap.newKeySet();
    /** channel -> uids in it, in joining order */
    private final Map<String, List<Integer>> mChannels = new ConcurrentHashMap<>();

    Signals(SocketServer socket) {
        mSocket = socket;
    }

    /** Handles msg when it is a signalling command of user (acknowledged to request); false otherwise. */
    synchronized boolean relay(Store.User user, int request, Map<String, Object> msg) {
        if (!(msg.get("msgType") instanceof Number) || ((Number) msg.get("msgType")).intValue() != TYPE) return false;
        int cmd = ((Number) msg.getOrDefault("contentType", 0)).intValue();
        String channel = (String) msg.get("chatId");
        Object content = msg.get("content");
        int code = Service.OK;
        if (user == null) {
            code = Service.LOGIN_OVERDUE;
        } else if (cmd == 1) {
            mOnline.add(user.uid);
        } else if (cmd == 2) {
            drop(user.uid);
        } else if (!mOnline.contains(user.uid)) {
            code = Service.FAILED;
        } else if (cmd == 3 && channel != null) {
            List<Integer> members = mChannels.computeIfAbsent(channel, k -> new ArrayList<>());
            if (!members.contains(user.uid)) members.add(user.uid);
            send(user.uid, 5, channel, user.uid, Json.write(members));
            for (int uid : members) if (uid != user.uid) send(uid, 3, channel, user.uid, null);
        } else if (cmd == 4 && channel != null) {
            leave(user.uid, channel);
        } else if (cmd == 6 && channel != null) {
            for (int uid : mChannels.getOrDefault(channel, new ArrayList<>())) send(uid, 6, channel, user.uid, content);
        } else if (cmd >= 7 && cmd <= 11) {
            int to = toInt(msg.get("to"));
            // an invitation needs someone signed in to take it
            if (!mOnline.contains(to) || !send(to, cmd, channel, user.uid, content)) code = Service.FAILED;
        } else if (cmd == 12 && channel != null) {
            send(user.uid, 12, channel, user.uid, Json.write(mChannels.getOrDefault(channel, new ArrayList<>())));
        } else {
            code = Service.FAILED;
        }
        if (user != null) mSocket.push(user.uid, 6, Json.write(Json.obj("request", request, "code", code)));
        return true;
    }

    /** uid's socket closed: signed out of signalling and out of every channel. */
    synchronized void drop(int uid) {
        mOnline.remove(uid);
        for (String joined : new ArrayList<>(mChannels.keySet())) leave(uid, joined);
    }

    private void leave(int uid, String channel) {
        List<Integer> members = mChannels.get(channel);
        if (members != null && members.remove((Integer) uid)) {
            for (int other : members) send(other, 4, channel, uid, null);
            if (members.isEmpty()) mChannels.remove(channel);
        }
    }

    private boolean send(int to, int cmd, String channel, int from, Object content) {
        Map<String, Object> msg = Json.obj("msgType", TYPE, "contentType", cmd, "chatId", channel,
                "from", from, "to", String.valueOf(to), "time", System.currentTimeMillis());
        if (content != null) msg.put("content", content);
        return mSocket.push(to, 6, Json.write(msg));
    }

    private static int toInt(Object value) {
        try {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
