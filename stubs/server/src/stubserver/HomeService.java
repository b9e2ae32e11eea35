package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ops of the user's own pages (user URL): profile (17, 18, 65), settings (23, 12), password (13), follow
 * (34), friends (44, 41), blacklist (38, 39), report (24), daily sign-in (48, 50, 68, 69), daily
 * quests (-28, -33) and profit (-89); and the store's products (payment URL, 123). Rewards go into a ledger per user, by day: the profit counts
 * it, and the daily quests are done by signing in.
 */
final class HomeService implements Service {

    /** The sign-in rewards: one set, day n of the week gives 10 * n gold (type 1). */
    private static final List<Object> SIGN_REWARDS = new ArrayList<>();
    /** The daily quests of EntryService's catalog (-31): qid -> {gameId, gold}. */
    private static final int[][] QUESTS = {{1, 0, 10}, {2, 0, 20}, {3, 1, 30}};

    static {
        List<Object> set = new ArrayList<>();
        for (int day = 1; day <= 7; day++) set.add(Json.obj("index", day, "type", 1, "count", 10 * day));
        SIGN_REWARDS.add(set);
    }

    private static final class Home {
        /** Days signed in, the last one and the quests claimed on it. */
        int signCount;
        LocalDate signDay;
        final Set<Integer> claimed = ConcurrentHashMap.newKeySet();
        /** Gold earned: {epoch day, gold}. */
        final List<long[]> ledger = new ArrayList<>();
    }

    private final Store mStore;
    private final Map<Integer, Home> mHomes = new ConcurrentHashMap<>();

    HomeService(Store store) {
        mStore = store;
    }

    @Override
    public synchronized General.GeneralResponse handle(Req req) {
        Store.User me = req.user;
        Home home = mHomes.computeIfAbsent(me.uid, uid -> new Home());
        switch (req.header) {
            case 17: {
                Store.User user = mStore.user(req.num("uid"));
                return user == null ? req.reply(FAILED, null) : req.reply(OK, Json.obj("user", profile(me, user),
                        "friend", me.friends.contains(user.uid), "diamond", me.diamond, "gold", me.gold));
            }
            case 18: return req.reply(OK, Json.obj("diamond", me.diamond, "gold", me.gold));
            case 65: {
                Store.User user = mStore.user(req.num("uid"));
                Object value = user == null ? null : user.settings.get(req.str("type"));
                return req.reply(value == null ? FAILED : OK, Json.obj("data", Json.write(value)));
            }
            case 23: {
                int changed = 0;
                for (String type : new String[]{"message", "privacy", "dynamic"}) {
                    if (req.params.get(type) instanceof Map) {
                        // a change names only the keys it sets: the group's other keys stay
                        Map<String, Object> group = Json.obj();
                        for (Object map : new Object[]{me.settings.get(type), req.params.get(type)}) {
                            if (!(map instanceof Map)) continue;
                            for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet()) group.put((String) e.getKey(), e.getValue());
                        }
                        me.settings.put(type, group);
                        changed++;
                    }
                }
                return result(req, changed > 0);
            }
            case 13: {
                boolean result = req.str("oldWord").equals(me.password) && !req.str("newWord").isEmpty();
                if (result) me.password = req.str("newWord");
                return result(req, result);
            }
            case 12: {
                me.sid = null;
                return result(req, true);
            }
            case 34: {
                int uid = req.num("uid");
                if (mStore.user(uid) == null || uid == me.uid) return result(req, false);
                if (!me.follows.remove(uid)) me.follows.add(uid);
                return result(req, true);
            }
            case 44: {
                Store.User user = mStore.user(req.num("uid"));
                boolean result = user != null && me.friends.remove(user.uid);
                if (result) user.friends.remove(me.uid);
                return result(req, result);
            }
            case 41: return result(req, me.friends.contains(req.num("fuid")));
            case 38: {
                int uid = req.num("uid");
                return result(req, mStore.user(uid) != null && uid != me.uid && me.blacklist.add(uid));
            }
            case 39: return result(req, me.blacklist.remove(req.num("uid")));
            case 24: return result(req, req.num("type") > 0 && !Json.parseObject(req.str("content")).isEmpty());
            case 48:
            case 50: return req.reply(OK, Json.obj("list", activities(req.num("type"))));
            case 68: return req.reply(OK, Json.obj("data", Json.obj("index", 0,
                    "count", home.signCount % 7, "checkIn", LocalDate.now().equals(home.signDay))));
            case 69: {
                if (LocalDate.now().equals(home.signDay)) return result(req, false);
                int gold = 10 * (home.signCount % 7 + 1);
                home.signCount++;
                home.signDay = LocalDate.now();
                home.claimed.clear();
                return earn(req, home, gold);
            }
            case -28: {
                List<Object> list = new ArrayList<>();
                for (int[] quest : QUESTS) {
                    if (quest[1] == req.num("subclass")) {
                        boolean done = LocalDate.now().equals(home.signDay);
                        list.add(Json.obj("qid", quest[0], "progress", done ? 1 : 0,
                                "state", home.claimed.contains(quest[0]) ? 4 : done ? 3 : 1));
                    }
                }
                return req.reply(OK, Json.obj("list", list));
            }
            case -33: {
                for (int[] quest : QUESTS) {
                    if (quest[0] == req.num("qid") && LocalDate.now().equals(home.signDay)
                            && home.claimed.add(quest[0])) {
                        return earn(req, home, quest[2]);
                    }
                }
                return result(req, false);
            }
            case -89: return req.reply(OK, profit(home));
            case 123: {
                List<Object> list = new ArrayList<>();
                // PaymentService's products: gold (subclass 1) and diamonds (2), with their prices.
                for (int i = 0; req.num("type") == 1 && i < PaymentService.PRODUCTS.length; i++) {
                    String sku = PaymentService.PRODUCTS[i][0];
                    list.add(Json.obj("productId", i + 1, "productName", PaymentService.PRODUCTS[i][1], "promotion", "",
                            "count", PaymentService.count(sku), "icon", i % 6 + 1,
                            "subclass", sku.startsWith("gold_") ? 1 : 2, "sort", i));
                }
                return req.reply(OK, Json.obj("list", list));
            }
        }
        return null;
    }

    /** The user as me sees it: followed (1) or not (2). */
    private static Map<String, Object> profile(Store.User me, Store.User user) {
        Map<String, Object> json = user.toJson();
        json.put("follow", me.follows.contains(user.uid) ? 1 : 2);
        return json;
    }

    /** The daily sign-in (type 4) is the one activity; type 0 asks for all of them. */
    private static List<Object> activities(int type) {
        List<Object> list = new ArrayList<>();
        if (type == 0 || type == 4) list.add(Json.obj("type", 4, "reward", Json.write(SIGN_REWARDS)));
        return list;
    }

    private static General.GeneralResponse earn(Req req, Home home, int gold) {
        req.user.gold += gold;
        home.ledger.add(new long[]{LocalDate.now().toEpochDay(), gold});
        return req.reply(OK, Json.obj("result", true, "diamond", req.user.diamond, "gold", req.user.gold));
    }

    private static Map<String, Object> profit(Home home) {
        LocalDate today = LocalDate.now();
        long[] sums = new long[4];
        for (long[] entry : home.ledger) {
            LocalDate day = LocalDate.ofEpochDay(entry[0]);
            if (day.equals(today)) sums[0] += entry[1];
            if (day.equals(today.minusDays(1))) sums[1] += entry[1];
            if (day.withDayOfMonth(1).equals(today.withDayOfMonth(1))) sums[2] += entry[1];
            if (day.withDayOfMonth(1).equals(today.minusMonths(1).withDayOfMonth(1))) sums[3] += entry[1];
        }
        return Json.obj("userToday", sums[0], "userYesterday", sums[1], "userThisMonth", sums[2],
                "userLastMonth", sums[3], "roomToday", 0, "roomYesterday", 0, "roomThisMonth", 0, "roomLastMonth", 0);
    }

    private static General.GeneralResponse result(Req req, boolean result) {
        return req.reply(OK, Json.obj("result", result));
    }
}
