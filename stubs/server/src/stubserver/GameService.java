package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game rooms: a game message (socket header 7, msgType 6, toType 5 to a room id) is
 * acknowledged with {"request", "code"} and pushed (header 6) to the others who have written to
 * that room; its extend names the game ("gameId"). From these the game ops (game and location
 * URLs) answer: 91 the lobby banners (type 2 the plaza's, each with its subject's picture of
 * stubs/server/art), -47 the room a user plays in, -25 who plays a game now, 78 the games a user
 * played, 92 a user's data of a game, -94 the place of mine among a game's players and -93 the
 * friend ranking of a game by rounds played. A player's first round of a game brings a mail of 10
 * gold (MailService).
 */
final class GameService implements Service {

    private static final class Player {
        int gameId;
        String roomId;
        final Map<Integer, Set<String>> rooms = new ConcurrentHashMap<>();
    }

    private final SocketServer mSocket;
    private final int mPort;
    /** The plaza subjects (DynamicService): the discover page's banners (91 type 2) lead to them. */
    List<Map<String, Object>> subjects = new ArrayList<>();
    /** The game mail: a player's first round of a game brings a mail of 10 gold. */
    MailService mails;
    private final Map<String, Set<Integer>> mRooms = new ConcurrentHashMap<>();
    private final Map<Integer, Player> mPlayers = new ConcurrentHashMap<>();

    /** port: the HTTP port, for the web pages of the banners. */
    GameService(SocketServer socket, int port) {
        mSocket = socket;
        mPort = port;
    }

    /** False for a message that is not a game message. */
    boolean relay(Store.User user, int request, Map<String, Object> msg) {
        if (!(msg.get("msgType") instanceof Number) || ((Number) msg.get("msgType")).intValue() != 6) return false;
        String room = String.valueOf(msg.get("to"));
        if (user == null) return true;
        int gameId = ((Number) Json.parseObject(String.valueOf(msg.get("extend"))).getOrDefault("gameId", 0)).intValue();
        Set<Integer> members = mRooms.computeIfAbsent(room, r -> ConcurrentHashMap.newKeySet());
        members.add(user.uid);
        Player player = player(user.uid);
        player.gameId = gameId;
        player.roomId = room;
        if (gameId > 0 && !player.rooms.containsKey(gameId)) mails.send(user, gameId, "game_" + gameId, 10);
        player.rooms.computeIfAbsent(gameId, g -> ConcurrentHashMap.newKeySet()).add(room);
        Map<String, Object> out = new HashMap<>(msg);
        out.put("from", user.uid);
        out.put("chatId", room);
        for (int uid : members) {
            if (uid != user.uid) mSocket.push(uid, 6, Json.write(out));
        }
        mSocket.push(user.uid, 6, Json.write(Json.obj("request", request, "code", OK)));
        return true;
    }

    @Override
    public General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case 91: {
                List<Object> list = new ArrayList<>();
                if (req.num("type") == 2) {
                    for (Map<String, Object> subject : subjects) {
                        list.add(Json.obj("adId", 100 + list.size(), "name", subject.get("title"), "icon", "banner_" + subject.get("tid") + ".png",
                                "details", subject.get("content"), "sort", list.size(), "state", 1,
                                "extend", Json.write(Json.obj("tid", subject.get("tid")))));
                    }
                    return req.reply(OK, Json.obj("list", list));
                }
                for (int[] rank : ranking(req.user, 0)) {
                    list.add(Json.obj("adId", rank[0], "name", "game_" + rank[0], "icon", "", "details", "",
                            "sort", list.size(), "state", 1, "extend", Json.write(Json.obj("url",
                                    "http://" + StubServer.HOST + ":" + mPort + "/web/" + req.str("code") + "/game_" + rank[0]))));
                }
                return req.reply(OK, Json.obj("list", list));
            }
            case -47: {
                Player player = player(req.num("uid") > 0 ? req.num("uid") : req.user.uid);
                Map<String, Object> map = new HashMap<>();
                if (player.roomId != null) map.put(String.valueOf(player.gameId), Json.obj("gameId", player.gameId));
                return req.reply(OK, Json.obj("gameId", player.gameId, "roomId", 0, "map", map));
            }
            case -25: {
                List<Object> list = new ArrayList<>();
                mPlayers.forEach((uid, p) -> {
                    if (uid != req.user.uid && p.roomId != null && p.gameId == req.num("gameId")) list.add(Json.obj("uid", uid));
                });
                return req.reply(OK, Json.obj("list", list));
            }
            case -94: {
                List<Integer> players = new ArrayList<>();
                mPlayers.forEach((uid, p) -> players.add(rounds(uid, req.num("gameId"))));
                int mine = rounds(req.user.uid, req.num("gameId"));
                return req.reply(OK, Json.obj("ranking_index", mine == 0 ? 0 : players.stream().filter(r -> r > mine).count() + 1));
            }
            case 78: return req.reply(OK, Json.obj("list", new ArrayList<>(player(req.num("uid")).rooms.keySet())));
            case 92: {
                int rounds = rounds(req.num("uid"), req.num("gameId"));
                return req.reply(OK, Json.obj("data", Json.obj("details", rounds == 0 ? new ArrayList<>()
                        : List.of(Json.obj("type", 2, "title", "rounds", "icon", "1", "value", String.valueOf(rounds))))));
            }
            case -93: {
                List<Object> list = new ArrayList<>();
                Map<String, Object> self = null;
                for (int[] rank : ranking(req.user, req.num("gameId"))) {
                    Map<String, Object> row = Json.obj("uid", rank[0], "rank", list.size() + 1, "value", rank[1]);
                    if (rank[0] == req.user.uid) self = row;
                    list.add(row);
                }
                int start = Math.min(Math.max((int) req.start, 0), list.size());
                return req.reply(OK, Json.obj("type", req.num("type"), "self", self,
                        "rank", Json.obj("count", list.size(), "list", list.subList(start, list.size()))));
            }
        }
        return null;
    }

    private Player player(int uid) {
        return mPlayers.computeIfAbsent(uid, u -> new Player());
    }

    private int rounds(int uid, int gameId) {
        Set<String> rooms = player(uid).rooms.get(gameId);
        return rooms == null ? 0 : rooms.size();
    }

    /**
     * gameId > 0: me and my friends who played it, by rounds, most first; else the games that
     * anyone played, by rounds.
     */
    private List<int[]> ranking(Store.User me, int gameId) {
        List<int[]> list = new ArrayList<>();
        if (gameId > 0) {
            List<Integer> uids = new ArrayList<>(me.friends);
            uids.add(me.uid);
            for (int uid : uids) if (rounds(uid, gameId) > 0) list.add(new int[]{uid, rounds(uid, gameId)});
        } else {
            Map<Integer, Integer> games = new HashMap<>();
            for (Player player : mPlayers.values()) {
                for (Map.Entry<Integer, Set<String>> e : player.rooms.entrySet()) games.merge(e.getKey(), e.getValue().size(), Integer::sum);
            }
            for (Map.Entry<Integer, Integer> e : games.entrySet()) list.add(new int[]{e.getKey(), e.getValue()});
        }
        list.sort((a, b) -> b[1] - a[1]);
        return list;
    }
}
