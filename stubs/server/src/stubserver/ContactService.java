package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Friends, applications, follows, the address book, user search, gifts and the rankings they make
 * (user URL; search 75 on the search URL: followings, followers, rooms, a room's members). An
 * application (36) and its acceptance (42) reach the other user as a contact push (msgType 5,
 * fromType 3, contentType 13, extend {uid, state, time, remark}). Gifts cost their catalog price
 * (GIFTS) and give the receiver their hits; the rankings sum the hits sent or received in the day,
 * week or month. A gift in a voice room (conType 3, typeArg the room) reaches the others in that
 * room as a broadcast (msgType 3, contentType 2, content {target, rid, iid, count}), which they
 * show as a barrage.
 */
final class ContactService implements Service {

    private static final int PAGE = 20;
    /** Seconds an application can be accepted. */
    private static final int APPLY_SECONDS = 7 * 24 * 3600;

    /**
     * The gift items (type 1; subclass 2 gifts, 3 the flower); price {type 1 gold / 2 diamond, count};
     * icon {"icon1": a picture of stubs/server/art (gift_101.png)}, which FileService serves.
     */
    static final List<Map<String, Object>> GIFTS = new ArrayList<>();

    static {
        for (int i = 1; i <= 5; i++) {
            GIFTS.add(Json.obj("iid", 100 + i, "type", 1, "subclass", i == 5 ? 3 : 2, "name", Json.write(Json.obj("code", 100 + i)),
                    "icon", Json.write(Json.obj("icon1", "gift_" + (100 + i) + ".png")), "price", Json.write(Json.obj("type", i % 2 == 0 ? 2 : 1, "count", i == 5 ? 1 : 10 * i)),
                    "count", "1", "sort", i, "extend", Json.write(Json.obj("hits", i == 5 ? 1 : 10 * i))));
        }
    }

    private final Store mStore;
    private final SocketServer mSocket;
    private final LiveService mLive;
    /** receiver -> applicant -> {content, remark, time} */
    private final Map<Integer, Map<Integer, Map<String, Object>>> mApplies = new ConcurrentHashMap<>();
    /** "uid/fuid" -> the name uid gave fuid */
    private final Map<String, String> mRemarks = new ConcurrentHashMap<>();
    /** uid -> phone -> name of its uploaded address book */
    private final Map<Integer, Map<String, String>> mBooks = new ConcurrentHashMap<>();
    /** {from, to, iid, count, hits, time ms, conType, typeArg} of every gift */
    private final List<long[]> mGifts = new CopyOnWriteArrayList<>();

    ContactService(Store store, SocketServer socket, LiveService live) {
        mStore = store;
        mSocket = socket;
        mLive = live;
    }

    @Override
    public General.GeneralResponse handle(Req req) {
        Store.User me = req.user;
        switch (req.header) {
            case 21: return req.reply(OK, Json.obj("uid", find(req.str("keyword").trim())));
            case 30: {
                Object book = req.params.get("contact");
                Map<String, Object> contacts = book instanceof Map ? cast(book) : Json.parseObject(String.valueOf(book));
                Map<String, String> mine = mBooks.computeIfAbsent(me.uid, k -> new ConcurrentHashMap<>());
                for (Map.Entry<String, Object> e : contacts.entrySet()) mine.put(e.getKey(), String.valueOf(e.getValue()));
                return req.reply(OK, Json.obj("result", !contacts.isEmpty()));
            }
            case 31: {
                List<Object> all = new ArrayList<>();
                for (int uid : sorted(me.friends)) all.add(Json.obj("uid", uid, "remark", mRemarks.getOrDefault(me.uid + "/" + uid, "")));
                return page(req, all, false);
            }
            case 32: {
                List<Object> all = new ArrayList<>();
                for (Map.Entry<String, String> e : mBooks.getOrDefault(me.uid, Collections.emptyMap()).entrySet()) {
                    Store.User user = mStore.user(e.getKey());
                    if (user != null && user.uid != me.uid) {
                        all.add(Json.obj("fuid", user.uid, "friend", me.friends.contains(user.uid) ? 1 : 0, "mobile", e.getKey()));
                    }
                }
                return page(req, all, false);
            }
            case 35: return page(req, new ArrayList<>(sorted(of(req).follows)), false);
            case 40: return page(req, new ArrayList<>(fans(of(req).uid)), false);
            case 37: return page(req, new ArrayList<>(sorted(me.blacklist)), true);
            case 36: return apply(req);
            case 42: return accept(req);
            case -27: return suggest(req);
            case 75: return search(req);
            case -22: return give(req);
            case -23: {
                List<Object> all = new ArrayList<>();
                for (int i = mGifts.size() - 1; i >= 0; i--) {
                    long[] g = mGifts.get(i);
                    if (g[1] == of(req).uid) all.add(Json.obj("uid", g[0], "iid", g[2], "count", g[3], "hits", g[4], "time", g[5]));
                }
                int start = Math.min(Math.max((int) req.start, 0) * PAGE, all.size());
                return req.reply(OK, Json.obj("list", all.subList(start, Math.min(start + PAGE, all.size())), "count", all.size()));
            }
            case -35: {
                List<Object> all = new ArrayList<>();
                for (Map.Entry<Integer, Long> e : sums(of(req).uid, 3, 0)) {
                    all.add(Json.obj("uid", e.getKey(), "rank", all.size() + 1, "hits", e.getValue()));
                }
                return page(req, all, true);
            }
            case -21: {
                Map<Long, Long> counts = new TreeMap<>();
                for (long[] g : mGifts) if (g[1] == of(req).uid) counts.merge(g[2], g[3], Long::sum);
                List<Object> list = new ArrayList<>();
                counts.forEach((iid, count) -> list.add(Json.obj("iid", iid, "count", count)));
                return req.reply(OK, Json.obj("list", list));
            }
            case -34: return ranking(req);
            case -87: return charm(req);
            case -54: return roomRanking(req);
            default: return null;
        }
    }

    /** The user of the request's "uid" (when known), else the signed-in user. */
    private Store.User of(Req req) {
        Store.User user = mStore.user(req.num("uid"));
        return user != null ? user : req.user;
    }

    /** The user whose uid, union id, phone or nickname is keyword; 0 when none. */
    private int find(String keyword) {
        Store.User user = mStore.user(keyword);
        if (user != null) return user.uid;
        for (Store.User u : mStore.users()) {
            if (String.valueOf(u.uid).equals(keyword) || String.valueOf(100000 + u.uid).equals(keyword)
                    || (!keyword.isEmpty() && u.nickName.equalsIgnoreCase(keyword))) return u.uid;
        }
        return 0;
    }

    private General.GeneralResponse apply(Req req) {
        Store.User target = mStore.user(req.num("fuid"));
        if (target == null || target.uid == req.user.uid || target.friends.contains(req.user.uid)
                || target.blacklist.contains(req.user.uid)) {
            return req.reply(FAILED, null);
        }
        long time = System.currentTimeMillis() / 1000 + APPLY_SECONDS;
        mApplies.computeIfAbsent(target.uid, k -> new ConcurrentHashMap<>()).put(req.user.uid,
                Json.obj("content", req.str("content"), "remark", req.str("remark"), "time", time));
        notify(target, req.user.uid, 1, time, "", req.str("content"));
        return req.reply(OK, Json.obj("result", true));
    }

    /** Accepts the unexpired application of fuid: friends both ways, each with its remark. */
    private General.GeneralResponse accept(Req req) {
        Store.User me = req.user;
        Map<String, Object> apply = mApplies.getOrDefault(me.uid, Collections.emptyMap()).remove(req.num("fuid"));
        Store.User applicant = mStore.user(req.num("fuid"));
        if (apply == null || applicant == null || ((Number) apply.get("time")).longValue() < System.currentTimeMillis() / 1000) {
            return req.reply(FAILED, null);
        }
        me.friends.add(applicant.uid);
        applicant.friends.add(me.uid);
        mRemarks.put(me.uid + "/" + applicant.uid, req.str("remark"));
        mRemarks.put(applicant.uid + "/" + me.uid, String.valueOf(apply.get("remark")));
        notify(applicant, me.uid, 2, System.currentTimeMillis() / 1000, String.valueOf(apply.get("remark")), "");
        return req.reply(OK, Json.obj("result", true));
    }

    /** A contact push about from to user (offline: in its sync). */
    private void notify(Store.User user, int from, int state, long time, String remark, String content) {
        Map<String, Object> msg = Json.obj("msgType", 5, "moid", "F" + System.nanoTime(), "chatId", String.valueOf(from),
                "fromType", 3, "from", from, "toType", 1, "to", String.valueOf(user.uid), "contentType", 13,
                "content", content, "time", System.currentTimeMillis(),
                "extend", Json.write(Json.obj("uid", from, "state", state, "time", time, "remark", remark)));
        if (!mSocket.push(user.uid, 6, Json.write(msg))) user.inbox.add(msg);
    }

    /** Friends of friends (type 1, with the count of common friends), then address-book users (type 2). */
    private General.GeneralResponse suggest(Req req) {
        Store.User me = req.user;
        Map<Integer, Integer> mutual = new LinkedHashMap<>();
        for (int friend : sorted(me.friends)) {
            Store.User user = mStore.user(friend);
            if (user == null) continue;
            for (int uid : sorted(user.friends)) {
                if (uid != me.uid && !me.friends.contains(uid)) mutual.merge(uid, 1, Integer::sum);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : mutual.entrySet()) list.add(Json.obj("uid", e.getKey(), "type", 1, "count", e.getValue()));
        for (String phone : mBooks.getOrDefault(me.uid, Collections.emptyMap()).keySet()) {
            Store.User user = mStore.user(phone);
            if (user != null && user.uid != me.uid && !me.friends.contains(user.uid) && !mutual.containsKey(user.uid)) {
                list.add(Json.obj("uid", user.uid, "type", 2, "count", 0));
            }
        }
        return req.reply(OK, Json.obj("list", list));
    }

    /** type 1: the followed users, 2: the fans, whose nickname holds keyword or whose Hula ID it is (3: no rooms known here). */
    private General.GeneralResponse search(Req req) {
        String keyword = req.str("keyword").trim().toLowerCase();
        int type = req.num("type");
        List<Object> list = new ArrayList<>();
        if (type == 1 || type == 2 || type == 4) {
            // 1 followings, 2 followers, 4 the members of voice room "lrid"
            for (int uid : type == 1 ? sorted(req.user.follows) : type == 2 ? fans(req.user.uid) : mLive.members(req.num("lrid"))) {
                Store.User user = mStore.user(uid);
                if (user != null && (user.nickName.toLowerCase().contains(keyword) || keyword.equals(String.valueOf(100000 + uid)))) {
                    list.add(Json.obj("uid", uid, "rid", 0));
                }
            }
        } else if (type == 3) {
            for (int rid : mLive.find(keyword)) list.add(Json.obj("uid", 0, "rid", rid));
        }
        return req.reply(OK, Json.obj("list", list));
    }

    private General.GeneralResponse give(Req req) {
        Store.User me = req.user;
        Store.User to = mStore.user(req.num("uid"));
        Map<String, Object> item = null;
        for (Map<String, Object> gift : GIFTS) if (((Number) gift.get("iid")).intValue() == req.num("iid")) item = gift;
        int count = req.num("count");
        if (to == null || to.uid == me.uid || item == null || count <= 0) return req.reply(FAILED, null);
        Map<String, Object> price = Json.parseObject((String) item.get("price"));
        long cost = ((Number) price.get("count")).longValue() * count;
        boolean gold = ((Number) price.get("type")).intValue() == 1;
        if ((gold ? me.gold : me.diamond) < cost) return req.reply(FAILED, null);
        if (gold) me.gold -= cost; else me.diamond -= cost;
        long hits = ((Number) Json.parseObject((String) item.get("extend")).get("hits")).longValue() * count;
        mGifts.add(new long[]{me.uid, to.uid, req.num("iid"), count, hits, System.currentTimeMillis(),
                req.num("conType"), req.num("typeArg")});
        if (req.num("conType") == 3) {
            String content = Json.write(Json.obj("target", to.uid, "rid", req.num("typeArg"), "iid", req.num("iid"), "count", count));
            for (int uid : mLive.guests(req.num("typeArg"))) {
                if (uid != me.uid) mSocket.push(uid, 6, Json.write(Json.obj("msgType", 3, "moid", "B" + System.nanoTime(),
                        "fromType", 1, "from", me.uid, "toType", 1, "to", String.valueOf(uid), "contentType", 2,
                        "content", content, "time", System.currentTimeMillis())));
            }
        }
        return req.reply(OK, Json.obj("result", true, "diamond", me.diamond, "gold", me.gold));
    }

    /**
     * type 1: hits given in each voice room (conType 3, typeArg the room), 2: hits sent, 3: received;
     * subclass 3 today, 2 this week, 1 this month. Rooms are not owned here, so no own room (rid 0).
     */
    private General.GeneralResponse ranking(Req req) {
        int type = req.num("type");
        List<Object> list = new ArrayList<>();
        int rank = 0;
        long hits = 0;
        if (type >= 1 && type <= 3) {
            list = rows(type, since(req.num("subclass")));
            for (Object row : list) {
                Map<?, ?> map = (Map<?, ?>) row;
                if (type != 1 && ((Number) map.get("uid")).intValue() == req.user.uid) {
                    rank = ((Number) map.get("rank")).intValue();
                    hits = ((Number) map.get("hits")).longValue();
                }
            }
        }
        return req.reply(OK, Json.obj("list", list, "total", list.size(), "rank", rank, "hits", hits, "rid", 0));
    }

    /** -87: today's charm rankings above the room list: rooms (0), givers (1) and receivers (2). */
    private General.GeneralResponse charm(Req req) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int type = 1; type <= 3; type++) map.put(String.valueOf(type - 1), rows(type, since(3)));
        return req.reply(OK, Json.obj("rankMap", map));
    }

    /** The ranking rows of type (1 rooms, 2 senders, 3 receivers) since time, highest first. */
    private List<Object> rows(int type, long time) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : sums(0, type, time)) {
            list.add(Json.obj("uid", type == 1 ? 0 : e.getKey(), "rid", type == 1 ? e.getKey() : 0,
                    "rank", list.size() + 1, "hits", e.getValue()));
        }
        return list;
    }

    /** Givers in voice room lrid (gifts sent with conType 3), most hits first; subclass 4 today, else all time. */
    private General.GeneralResponse roomRanking(Req req) {
        long from = req.num("subclass") == 4 ? since(3) : 0;
        Map<Integer, Long> sums = new HashMap<>();
        for (long[] g : mGifts) if (g[5] >= from && g[6] == 3 && g[7] == req.num("lrid")) sums.merge((int) g[0], g[4], Long::sum);
        List<Map.Entry<Integer, Long>> givers = new ArrayList<>(sums.entrySet());
        givers.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        List<Object> list = new ArrayList<>();
        long total = 0, hits = 0;
        int rank = 0;
        for (Map.Entry<Integer, Long> e : givers) {
            list.add(Json.obj("uid", e.getKey(), "rank", list.size() + 1, "hits", e.getValue()));
            total += e.getValue();
            if (e.getKey() == req.user.uid) { rank = list.size(); hits = e.getValue(); }
        }
        return req.reply(OK, Json.obj("list", list, "total", total, "rank", rank, "hits", hits, "rid", req.num("lrid")));
    }

    /**
     * Hits since time, highest first: by sender to uid (uid > 0), else by room (type 1), sent
     * (type 2) or received (type 3) by each user.
     */
    private List<Map.Entry<Integer, Long>> sums(int uid, int type, long time) {
        Map<Integer, Long> sums = new HashMap<>();
        for (long[] g : mGifts) {
            if (g[5] < time || (uid > 0 && g[1] != uid) || (uid == 0 && type == 1 && g[6] != 3)) continue;
            sums.merge((int) (uid > 0 || type == 2 ? g[0] : type == 1 ? g[7] : g[1]), g[4], Long::sum);
        }
        List<Map.Entry<Integer, Long>> list = new ArrayList<>(sums.entrySet());
        list.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        return list;
    }

    private static long since(int subclass) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (subclass == 2) c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        if (subclass == 1) c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    private List<Integer> fans(int uid) {
        List<Integer> list = new ArrayList<>();
        for (Store.User user : mStore.users()) if (user.follows.contains(uid)) list.add(user.uid);
        Collections.sort(list);
        return list;
    }

    private static List<Integer> sorted(java.util.Set<Integer> set) {
        List<Integer> list = new ArrayList<>(set);
        Collections.sort(list);
        return list;
    }

    /** The page from offset "start", with the total count, or lastFlag. */
    private static General.GeneralResponse page(Req req, List<Object> all, boolean lastFlag) {
        int start = Math.min(Math.max((int) req.start, 0), all.size());
        int end = Math.min(start + PAGE, all.size());
        Map<String, Object> params = Json.obj("list", new ArrayList<>(all.subList(start, end)));
        params.put(lastFlag ? "lastFlag" : "count", lastFlag ? (Object) (end == all.size()) : all.size());
        return req.reply(OK, params);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }
}
