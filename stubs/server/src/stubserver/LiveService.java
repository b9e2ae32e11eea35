package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The voice rooms (live URL): rooms with their 8 seats, the users in them, members and roles,
 * followers and silenced users, all in memory. Room levels 1-4 cost 0, 100, 300, 600 diamonds.
 * Room themes for sale (EntryService's catalogue, type 2): -76 lists the caller's unexpired ones
 * {themeId, expireTime}, -80 buys themeId for its price and duration.
 */
final class LiveService implements Service {

    private static final int PAGE = 20;
    private static final int[] LEVEL_PRICE = {0, 0, 100, 300, 600};
    private static final int OWNER = 1, ADMIN = 2, MEMBER = 4;

    private static final class Room {
        final int rid;
        final int owner;
        int decorId;
        String title, icon = "", content = "", code;
        List<Integer> tag = new ArrayList<>();
        int mic = 0, themeId = 1, fee;
        /** seat 1..8 -> uid, 0 free, -1 locked; the owner keeps seat 1 */
        final int[] seats = new int[9];
        final Set<Integer> guests = new LinkedHashSet<>();
        /** uid -> role (1 owner, 2 admin, 4 member) */
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        final Set<Integer> followers = new LinkedHashSet<>();
        final Set<Integer> silent = new LinkedHashSet<>();

        Room(int rid, int owner) {
            this.rid = rid;
            this.owner = owner;
            seats[1] = owner;
            members.put(owner, OWNER);
        }

        Map<String, Object> toJson() {
            return Json.obj("rid", rid, "roomId", 100000 + rid, "title", title, "icon", icon, "content", content,
                    "owner", owner, "people", guests.size(), "score", guests.size(), "tag", tag, "code", code,
                    "decorId", decorId);
        }

        int seatOf(int uid) {
            for (int i = 1; i <= 8; i++) if (seats[i] == uid) return i;
            return 0;
        }

        void leaveSeat(int uid) {
            int seat = seatOf(uid);
            if (seat > 0 && uid != owner) seats[seat] = 0;
        }
    }

    /** The room levels of the client config ("privileges"): limits and the price in diamonds (priceType 2). */
    static Map<String, Object> privileges() {
        Map<String, Object> levels = new LinkedHashMap<>();
        for (int i = 1; i <= 4; i++) {
            levels.put(String.valueOf(i), Json.obj("users", 50 * i, "admins", 2 * i, "members", 20 * i,
                    "priceType", 2, "price", LEVEL_PRICE[i]));
        }
        return levels;
    }

    private final AtomicInteger mNextRid = new AtomicInteger(0);
    private final Map<Integer, Room> mRooms = new LinkedHashMap<>();

    /** The users in room rid (none for an unknown room). */
    synchronized List<Integer> guests(int rid) {
        Room room = mRooms.get(rid);
        return room == null ? new ArrayList<>() : new ArrayList<>(room.guests);
    }

    /** The members of room rid (none for an unknown room). */
    synchronized List<Integer> members(int rid) {
        Room room = mRooms.get(rid);
        return room == null ? new ArrayList<>() : new ArrayList<>(room.members.keySet());
    }

    /** The rooms whose title holds keyword (lower case) or whose room id is keyword. */
    synchronized List<Integer> find(String keyword) {
        List<Integer> list = new ArrayList<>();
        for (Room room : mRooms.values()) {
            if ((room.title != null && room.title.toLowerCase().contains(keyword)) || keyword.equals(String.valueOf(100000 + room.rid))) {
                list.add(room.rid);
            }
        }
        return list;
    }

    @Override
    public synchronized General.GeneralResponse handle(Req req) {
        int uid = req.user.uid;
        if (req.header == -50) return create(req);
        if (req.header == -49) return rooms(req, all(), req.num("listType"));
        if (req.header == -53) return req.reply(OK, Json.obj("list", toJson(filter(r -> r.owner == req.num("uid")))));
        if (req.header == -55) return page(req, filter(r -> r.followers.contains(uid)));
        if (req.header == -56) return page(req, filter(r -> r.owner != uid && r.members.containsKey(uid)));
        if (req.header == -57) return req.reply(OK, Json.obj("list",
                toJson(filter(r -> r.owner != uid && !r.followers.contains(uid) && !r.members.containsKey(uid)))));
        if (req.header == -58) {
            for (int rid : ints(req.params.get("favorite"))) if (mRooms.containsKey(rid)) mRooms.get(rid).followers.add(uid);
            return result(req, true);
        }
        if (req.header == -76) return ownedThemes(req);
        if (req.header == -80) return buyTheme(req);
        if (req.header == -86) {
            List<Room> list = new ArrayList<>();
            for (int rid : ints(req.params.get("rid"))) if (mRooms.containsKey(rid)) list.add(mRooms.get(rid));
            return req.reply(OK, Json.obj("list", toJson(list)));
        }
        Room room = mRooms.get(req.num("lrid"));
        if (!isRoomOp(req.header)) return null;
        if (room == null) return req.reply(FAILED, null);
        int role = room.members.getOrDefault(uid, 0);
        boolean manager = role == OWNER || role == ADMIN;
        int target = req.num("uid");
        switch (req.header) {
            case -51: return enter(req, room, uid);
            case -52:
                room.guests.remove(uid);
                room.leaveSeat(uid);
                return result(req, true);
            case -60:
                room.leaveSeat(target > 0 && manager ? target : uid);
                return result(req, true);
            case -61: {
                int index = req.num("index");
                boolean free = index >= 1 && index <= 8 && room.seats[index] == 0 && !room.silent.contains(uid);
                if (free) {
                    room.leaveSeat(uid);
                    room.seats[index] = uid;
                }
                return result(req, free);
            }
            case -62: {
                // a room of level n takes 20 * n members (the "members" of its privileges)
                boolean paid = !room.members.containsKey(uid) && req.user.diamond >= room.fee
                        && room.members.size() < 20 * room.decorId;
                if (paid) {
                    req.user.diamond -= room.fee;
                    room.members.put(uid, MEMBER);
                }
                return req.reply(OK, Json.obj("result", paid, "diamond", req.user.diamond, "gold", req.user.gold));
            }
            case -64: return members(req, room);
            case -65: case -66: {
                boolean allowed = manager && room.members.containsKey(target) && target != room.owner;
                if (allowed && req.header == -65) room.members.remove(target);
                if (allowed && req.header == -66) room.members.put(target, req.num("role"));
                return result(req, allowed);
            }
            case -71: return upgrade(req, room);
            case -77: return req.reply(OK, Json.obj("setting", Json.obj("title", room.title, "content", room.content,
                    "icon", room.icon, "tag", room.tag, "mic", room.mic, "themeId", room.themeId, "fee", room.fee, "bonus", 0)));
            case -78: return update(req, room, manager);
            case -79: {
                boolean quit = room.owner != uid && room.members.remove(uid) != null;
                return result(req, quit);
            }
            case -82: return req.reply(OK, Json.obj("list", new ArrayList<>(room.silent)));
            case -83:
                if (!manager || target == room.owner) return result(req, false);
                if (req.num("state") > 0) {
                    room.silent.add(target);
                    room.leaveSeat(target);
                } else {
                    room.silent.remove(target);
                }
                return result(req, true);
            case -85:
                if (!manager || target == room.owner) return result(req, false);
                room.guests.remove(target);
                room.leaveSeat(target);
                return result(req, true);
        }
        return null;
    }

    private static boolean isRoomOp(int header) {
        switch (header) {
            case -51: case -52: case -60: case -61: case -62: case -64: case -65: case -66: case -71:
            case -77: case -78: case -79: case -82: case -83: case -85:
                return true;
        }
        return false;
    }

    /** A new room of the caller at the chosen level, paid in diamonds; one room per owner. */
    private General.GeneralResponse create(Req req) {
        Store.User user = req.user;
        int level = Math.max(1, Math.min(4, req.num("decorId")));
        boolean owns = !filter(r -> r.owner == user.uid).isEmpty();
        if (owns || user.diamond < LEVEL_PRICE[level]) {
            return req.reply(OK, Json.obj("result", false, "rid", 0, "diamond", user.diamond, "gold", user.gold));
        }
        user.diamond -= LEVEL_PRICE[level];
        Room room = new Room(mNextRid.incrementAndGet(), user.uid);
        room.decorId = level;
        room.title = user.nickName;
        room.code = req.str("code");
        mRooms.put(room.rid, room);
        return req.reply(OK, Json.obj("result", true, "rid", room.rid, "diamond", user.diamond, "gold", user.gold));
    }

    private static General.GeneralResponse ownedThemes(Req req) {
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Long> e : req.user.themes.entrySet()) {
            if (e.getValue() > now) list.add(Json.obj("themeId", e.getKey(), "expireTime", e.getValue()));
        }
        return req.reply(OK, Json.obj("list", list));
    }

    /** A theme for sale, paid in gold (price type 1) or diamonds (2); refused when the balance is short. */
    private static General.GeneralResponse buyTheme(Req req) {
        Store.User user = req.user;
        Map<String, Object> theme = null;
        for (Map<String, Object> t : EntryService.THEMES) {
            if (((Number) t.get("tid")).intValue() == req.num("themeId") && ((Number) t.get("type")).intValue() == 2) theme = t;
        }
        if (theme == null) return req.reply(FAILED, null);
        Map<String, Object> price = Json.parseObject((String) theme.get("price"));
        long cost = ((Number) price.get("count")).longValue();
        boolean gold = ((Number) price.get("type")).intValue() == 1;
        long expire = 0;
        if ((gold ? user.gold : user.diamond) >= cost) {
            if (gold) user.gold -= cost; else user.diamond -= cost;
            long days = ((Number) Json.parseObject((String) theme.get("extend")).get("duration")).longValue();
            expire = System.currentTimeMillis() + days * 24 * 3600 * 1000;
            user.themes.put(req.num("themeId"), expire);
        }
        return req.reply(OK, Json.obj("result", expire > 0, "expireTime", expire, "diamond", user.diamond, "gold", user.gold));
    }

    /** Into the room (and back onto the seat index when restoring), unless kicked out of it meanwhile. */
    private General.GeneralResponse enter(Req req, Room room, int uid) {
        room.guests.add(uid);
        int index = req.num("index");
        if (index >= 1 && index <= 8 && room.seats[index] == 0 && !room.silent.contains(uid)) {
            room.seats[index] = uid;
        }
        Map<String, Object> info = room.toJson();
        info.put("role", room.members.getOrDefault(uid, 0));
        info.put("mic", room.mic);
        info.put("themeId", room.themeId);
        info.put("join", room.members.containsKey(uid) && room.owner != uid);
        info.put("follow", room.followers.contains(uid));
        Map<String, Object> seats = new LinkedHashMap<>();
        for (int i = 1; i <= 8; i++) seats.put(String.valueOf(i), room.seats[i]);
        return req.reply(OK, Json.obj("roomInfo", info, "seatInfo", seats, "unwelcome", room.silent.contains(uid)));
    }

    private General.GeneralResponse upgrade(Req req, Room room) {
        int level = req.num("decorId");
        int price = level >= 1 && level <= 4 ? LEVEL_PRICE[level] : Integer.MAX_VALUE;
        boolean done = room.owner == req.user.uid && level > room.decorId && req.user.diamond >= price;
        if (done) {
            req.user.diamond -= price;
            room.decorId = level;
        }
        return result(req, done);
    }

    /** One setting per request, by the owner or an admin. */
    private General.GeneralResponse update(Req req, Room room, boolean manager) {
        if (!manager) return result(req, false);
        Map<String, Object> p = req.params;
        if (p.containsKey("icon")) room.icon = req.str("icon");
        if (p.containsKey("title")) room.title = req.str("title");
        if (p.containsKey("content")) room.content = req.str("content");
        if (p.containsKey("tag")) room.tag = ints(p.get("tag"));
        if (p.containsKey("mic")) room.mic = req.num("mic");
        if (p.containsKey("fee")) room.fee = req.num("fee");
        if (p.containsKey("themeId")) room.themeId = req.num("themeId");
        return result(req, true);
    }

    /** A page of members from start, or the members among the uids asked for. */
    private General.GeneralResponse members(Req req, Room room) {
        Collection<Integer> wanted = req.params.containsKey("uid") ? ints(req.params.get("uid")) : null;
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : room.members.entrySet()) {
            if (wanted == null || wanted.contains(e.getKey())) list.add(Json.obj("uid", e.getKey(), "role", e.getValue()));
        }
        int start = wanted == null ? Math.min((int) req.start, list.size()) : 0;
        return req.reply(OK, Json.obj("count", list.size(),
                "list", list.subList(start, Math.min(list.size(), start + PAGE))));
    }

    /** Rooms by people, most first; start is the score of the last room shown (0 = first page). */
    private General.GeneralResponse rooms(Req req, List<Room> rooms, int tag) {
        double from = req.start;
        List<Room> list = new ArrayList<>();
        for (Room room : rooms) {
            if ((tag <= 0 || room.tag.contains(tag)) && (from <= 0 || room.guests.size() < from)) list.add(room);
        }
        Collections.sort(list, (a, b) -> b.guests.size() - a.guests.size());
        boolean last = list.size() <= PAGE;
        return req.reply(OK, Json.obj("list", toJson(list.subList(0, Math.min(PAGE, list.size()))), "lastFlag", last));
    }

    private General.GeneralResponse page(Req req, List<Room> rooms) {
        int start = Math.min((int) req.start, rooms.size());
        return req.reply(OK, Json.obj("list", toJson(rooms.subList(start, Math.min(rooms.size(), start + PAGE))),
                "count", rooms.size()));
    }

    private interface Filter {
        boolean accept(Room room);
    }

    private List<Room> filter(Filter filter) {
        List<Room> list = new ArrayList<>();
        for (Room room : mRooms.values()) if (filter.accept(room)) list.add(room);
        return list;
    }

    private List<Room> all() {
        return new ArrayList<>(mRooms.values());
    }

    private static List<Object> toJson(List<Room> rooms) {
        List<Object> list = new ArrayList<>();
        for (Room room : rooms) list.add(room.toJson());
        return list;
    }

    private static List<Integer> ints(Object value) {
        List<Integer> list = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) if (o instanceof Number) list.add(((Number) o).intValue());
        } else if (value instanceof Number) {
            list.add(((Number) value).intValue());
        }
        return list;
    }

    private static General.GeneralResponse result(Req req, boolean result) {
        return req.reply(OK, Json.obj("result", result));
    }
}
