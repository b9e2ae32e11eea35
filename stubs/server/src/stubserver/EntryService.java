package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a new or returning user gets on the way in: the catalogs the app syncs after login (tasks,
 * items, vip, levels, permissions, room tags and themes, games), their versions in the client
 * config of the version check, and the first-run suggestions (users to befriend or follow, the
 * lobby group to join). Names in the catalogs are keys of the app's language config assets; the
 * pictures of items, themes and games are files of stubs/server/art that FileService serves (an
 * item's icon is the JSON {"icon1": file}, a game's {"icon": file}).
 */
final class EntryService implements Service {

    /** Version of every catalog; the language config assets carry the same. */
    static final int VERSION = 1;
    private static final int PAGE = 20;
    /** Suggested users per gender. */
    private static final int SUGGEST = 6;

    private static final List<Map<String, Object>> QUESTS = new ArrayList<>();
    private static final List<Map<String, Object>> ITEMS = new ArrayList<>();
    private static final List<Map<String, Object>> VIPS = new ArrayList<>();
    private static final List<Map<String, Object>> LEVELS = new ArrayList<>();
    private static final List<Map<String, Object>> PERMISSIONS = new ArrayList<>();
    private static final List<Map<String, Object>> TAGS = new ArrayList<>();
    /** The room themes; LiveService sells those of type 2 (op -80). */
    static final List<Map<String, Object>> THEMES = new ArrayList<>();
    private static final List<Map<String, Object>> GAMES = new ArrayList<>();

    static {
        for (int i = 1; i <= 3; i++) {
            QUESTS.add(Json.obj("qid", i, "type", 1, "subclass", i, "gameId", i == 3 ? 1 : 0,
                    "name", Json.write(Json.obj("code", i)), "des", Json.write(Json.obj("code", 100 + i)),
                    "reward", Json.write(Json.obj("gold", 10 * i)), "params", Json.write(Json.obj("count", 1)),
                    "index", i));
            GAMES.add(Json.obj("gameId", i, "name", "game_" + i, "details", "game_" + i + "_details",
                    "icon", Json.write(Json.obj("icon", "game_" + i + ".png")), "state", 1, "type", 1));
        }
        for (int i = 1; i <= 4; i++) {
            ITEMS.add(Json.obj("iid", i, "type", 1, "subclass", 0, "name", Json.write(Json.obj("code", i)),
                    "icon", Json.write(Json.obj("icon1", "item_" + i + ".png")), "price", String.valueOf(10 * i * i), "count", "1", "sort", i));
            TAGS.add(Json.obj("tid", i, "name", String.valueOf(i), "icon", "", "sort", i, "state", 1));
            PERMISSIONS.add(Json.obj("pid", i, "type", i, "subclass", 0, "name", "permission_" + i,
                    "icon", "", "desc", "", "params", Json.write(Json.obj("level", i + 1)), "state", 1));
        }
        for (int i = 1; i <= 5; i++) {
            List<Integer> permissions = new ArrayList<>();
            for (int p = 1; p < i && p <= 4; p++) permissions.add(p);
            LEVELS.add(Json.obj("lid", i, "exp", 100 * (i - 1) * i / 2, "next", 100 * i,
                    "total", 100 * i * (i + 1) / 2, "params", Json.write(permissions)));
        }
        for (int i = 1; i <= 2; i++) {
            VIPS.add(Json.obj("vid", i, "name", "vip_" + i, "level", i, "permission", Json.write(i == 1
                    ? Collections.singletonList(3) : Arrays.asList(3, 4)),
                    "price", String.valueOf(100 * i), "duration", 30, "icon", "", "desc", "", "state", 1));
            THEMES.add(Json.obj("tid", i, "type", 1, "name", "theme_" + i, "icon", "theme_" + i + ".png", "price", "0",
                    "title", "", "desc", "", "sort", i, "state", 1));
        }
        // for sale: 10 gold (a new user's first sign-in bonus) for 7 days
        THEMES.add(Json.obj("tid", 3, "type", 2, "name", "theme_3", "icon", "theme_3.png",
                "price", Json.write(Json.obj("type", 1, "count", 10)), "extend", Json.write(Json.obj("duration", 7)),
                "title", "", "desc", "", "sort", 3, "state", 1));
        ITEMS.addAll(ContactService.GIFTS);
    }

    /** The group new users are asked to join; its members are in Store.groups. */
    private static final String LOBBY = "lobby";

    private final Store mStore;

    EntryService(Store store) {
        mStore = store;
        mStore.groups.putIfAbsent(LOBBY, ConcurrentHashMap.newKeySet());
    }

    /** The client config of the version check: catalog versions and the way to log in. */
    static Map<String, Object> client() {
        Map<String, Object> client = Json.obj("login_way", 0, "vip_version", VERSION, "level_version", VERSION,
                "privileges", LiveService.privileges());
        for (String name : new String[]{"game_config", "quest_config", "item_config", "tag_config",
                "permission_config", "themes_config"}) {
            client.put(name, Json.obj("version", VERSION, "config_url", name + ".json"));
        }
        return client;
    }

    @Override
    public General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case -31: return page(req, QUESTS);
            case -20: return page(req, ITEMS);
            case -67: return list(req, VIPS);
            case -68: return list(req, LEVELS);
            case -70: return list(req, PERMISSIONS);
            case -69: return list(req, TAGS);
            case -75: return list(req, THEMES);
            case 90: return list(req, GAMES);
            case -44: return suggest(req);
            case -46: return befriend(req);
            case -45: return LOBBY.equals(req.str("gid")) ? join(req) : null;
            case 55: case 61: return LOBBY.equals(req.str("gid")) ? group(req) : null;
        }
        return null;
    }

    private static General.GeneralResponse list(Req req, List<Map<String, Object>> list) {
        return req.reply(OK, Json.obj("list", list));
    }

    /** From the request's start, PAGE at most, with the whole count. */
    private static General.GeneralResponse page(Req req, List<Map<String, Object>> list) {
        int start = Math.min(Math.max((int) req.start, 0), list.size());
        return req.reply(OK, Json.obj("count", list.size(),
                "list", list.subList(start, Math.min(start + PAGE, list.size()))));
    }

    /** Other users who are not friends yet, by gender, and the lobby group when not joined. */
    private General.GeneralResponse suggest(Req req) {
        List<Object> female = new ArrayList<>();
        List<Object> male = new ArrayList<>();
        for (Store.User user : mStore.users()) {
            if (user == req.user || req.user.friends.contains(user.uid)) continue;
            List<Object> list = user.sex == 2 ? female : male;
            if (list.size() < SUGGEST) list.add(Json.obj("uid", user.uid, "game", new ArrayList<>()));
        }
        List<Object> groups = new ArrayList<>();
        if (!mStore.groups.get(LOBBY).contains(req.user.uid)) groups.add(Json.obj("gid", LOBBY));
        return req.reply(OK, Json.obj("femaleList", female, "maleList", male, "groupList", groups));
    }

    /** fuid: new friends (both ways); follow: users to follow. Unknown uids fail the request. */
    private General.GeneralResponse befriend(Req req) {
        List<Store.User> friends = users(req.params.get("fuid"));
        List<Store.User> follows = users(req.params.get("follow"));
        if (friends == null || follows == null) return req.reply(FAILED, null);
        for (Store.User friend : friends) {
            req.user.friends.add(friend.uid);
            friend.friends.add(req.user.uid);
        }
        for (Store.User follow : follows) req.user.follows.add(follow.uid);
        return req.reply(OK, null);
    }

    /** The users of a uid list; null when one is not known. */
    private List<Store.User> users(Object uids) {
        List<Store.User> users = new ArrayList<>();
        if (uids instanceof List) {
            for (Object uid : (List<?>) uids) {
                Store.User user = uid instanceof Number ? mStore.user(((Number) uid).intValue()) : null;
                if (user == null) return null;
                users.add(user);
            }
        }
        return users;
    }

    private General.GeneralResponse join(Req req) {
        mStore.groups.get(LOBBY).add(req.user.uid);
        return req.reply(OK, null);
    }

    private General.GeneralResponse group(Req req) {
        Set<Integer> members = mStore.groups.get(LOBBY);
        return req.reply(OK, Json.obj("notice", Json.write(Json.obj("notice", "Welcome to Hula!")),
                "member", members.contains(req.user.uid),
                "group", Json.obj("gid", LOBBY, "name", "Hula Lobby", "icon", "", "type", 1,
                        "memberCount", members.size())));
    }
}
