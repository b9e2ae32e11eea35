package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The call ops: user 109 / 108 (which of "uid" are friends / in the blacklist of the caller, who
 * counts as his own friend) and message 110 (a group call started or ended: the event message of
 * chat "chatId", pushed to the other members of that group).
 */
final class CallService implements Service {

    private final Store mStore;
    private final SocketServer mSocket;

    CallService(Store store, SocketServer socket) {
        mStore = store;
        mSocket = socket;
    }

    @Override
    public General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case 109: return req.reply(OK, Json.obj("array", check(req, uid -> uid == req.user.uid || req.user.friends.contains(uid))));
            case 108: return req.reply(OK, Json.obj("array", check(req, req.user.blacklist::contains)));
            case 110: return event(req);
        }
        return null;
    }

    /** {"uid": bool} for each uid of the request's "uid" list. */
    private static Map<String, Object> check(Req req, IntPredicate test) {
        Map<String, Object> array = Json.obj();
        Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(req.params.get("uid")));
        while (m.find()) array.put(m.group(), test.test(Integer.parseInt(m.group())));
        return array;
    }

    /**
     * The group's event message, from the caller, event 2051 (start) or 2052 (end), naming the
     * caller; members who are not bound get it in the sync.
     */
    private General.GeneralResponse event(Req req) {
        int event = req.num("event");
        if (event != 2051 && event != 2052) return req.reply(FAILED, null);
        long time = System.currentTimeMillis();
        Map<String, Object> content = Json.obj("event", event, "title",
                event == 2051 ? "{0} started a group call" : "The group call has ended", "args", List.of(List.of(req.user.uid)));
        Map<String, Object> msg = Json.obj("chatId", req.str("chatId"), "fromType", 1, "from", req.user.uid, "toType", req.num("toType"),
                "to", req.str("chatId"), "contentType", req.num("contentType"), "content", Json.write(content),
                "time", time, "moid", "call" + time + "_" + req.user.uid, "msgType", req.num("msgType"));
        for (int uid : mStore.groups.getOrDefault(req.str("chatId"), Collections.emptySet())) {
            if (uid != req.user.uid && !mSocket.push(uid, 6, Json.write(msg))) mStore.user(uid).inbox.add(msg);
        }
        return req.reply(OK, Json.obj("result", true, "list", List.of(msg)));
    }
}
