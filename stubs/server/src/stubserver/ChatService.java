package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ops of the message tab: the sync of the chat messages a user missed while not on the
 * socket (message 72, pages of PAGE, lastFlag on the last) and the players nearby (location 96:
 * the users who asked from a place, nearest first, with "dis" in metres).
 */
final class ChatService implements Service {

    private static final int PAGE = 50;

    private final Store mStore;
    /** uid -> {lat, lon} of the user's last nearby request */
    private final Map<Integer, double[]> mPlaces = new ConcurrentHashMap<>();

    ChatService(Store store) {
        mStore = store;
    }

    @Override
    public General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case 72: return sync(req);
            case 96: return nearby(req);
            default: return null;
        }
    }

    private General.GeneralResponse sync(Req req) {
        List<Object> list = new ArrayList<>();
        Map<String, Object> msg;
        while (list.size() < PAGE && (msg = req.user.inbox.poll()) != null) list.add(msg);
        return req.reply(OK, Json.obj("list", list, "lastFlag", req.user.inbox.isEmpty()));
    }

    private General.GeneralResponse nearby(Req req) {
        double[] place = {number(req, "lat"), number(req, "lon")};
        mPlaces.put(req.user.uid, place);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, double[]> other : mPlaces.entrySet()) {
            Store.User user = mStore.user(other.getKey());
            if (user == null || user.uid == req.user.uid) continue;
            list.add(Json.obj("uid", user.uid, "gender", user.sex, "gameId", 0,
                    "dis", distance(place, other.getValue())));
        }
        list.sort((a, b) -> Double.compare((double) a.get("dis"), (double) b.get("dis")));
        int start = Math.min(Math.max((int) req.start - 1, 0) * 20, list.size());
        int end = Math.min(start + 20, list.size());
        return req.reply(OK, Json.obj("list", new ArrayList<>(list.subList(start, end)), "lastFlag", end == list.size()));
    }

    private static double number(Req req, String key) {
        Object value = req.params.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
