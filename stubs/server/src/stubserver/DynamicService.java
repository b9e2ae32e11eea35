package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The dynamic service: moments (type 1) and plaza topics (type 2) with their likes, comments,
 * flowers and forwards, and the plaza's subjects. Owners hear of likes (21) and comments (20),
 * friends of a new moment for all or for friends (19), by a push of msgType 7.
 * Pages: start > 0 gives items older than start, end > 0 items from end on, both 0 the newest.
 * Each game has its strategy posts (type 3, by the game's makers: owner 0), which take likes and
 * comments as the others do.
 */
final class DynamicService implements Service {

    private static final int PAGE = 10;

    private static final class Post {
        final String did;
        final Map<String, Object> data;
        final List<Map<String, Object>> likes = new ArrayList<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
        long flower;
        long forward;

        Post(String did, Map<String, Object> data) {
            this.did = did;
            this.data = data;
        }

        long time() {
            return ((Number) data.get("time")).longValue();
        }

        int owner() {
            return ((Number) data.get("owner")).intValue();
        }

        int type() {
            return ((Number) data.get("type")).intValue();
        }
    }

    private final Store mStore;
    private final SocketServer mSocket;
    private final Map<String, Post> mPosts = new LinkedHashMap<>();
    final List<Map<String, Object>> mSubjects = new ArrayList<>();
    private final AtomicInteger mNextId = new AtomicInteger();
    private long mLastTime;

    DynamicService(Store store, SocketServer socket) {
        mStore = store;
        mSocket = socket;
        String[][] subjects = {{"Games", "Talk about the games you play"}, {"Music", "Songs and singers"},
                {"Daily life", "What happened today"}};
        for (String[] subject : subjects) {
            mSubjects.add(Json.obj("tid", "s" + (mSubjects.size() + 1), "title", subject[0], "content", subject[1],
                    "image", "", "index", mSubjects.size(), "posts", 0, "time", now()));
        }
        // the names that the app's game_config.json gives the games of EntryService (game_1..3)
        String[] games = {"Ludo", "Dominoes", "Billiards"};
        for (int game = 1; game <= 3; game++) {
            String did = "g" + game;
            String name = games[game - 1];
            mPosts.put(did, new Post(did, Json.obj("did", did, "owner", 0, "type", 3, "gameId", game,
                    "title", "How to win " + name, "summary", "First steps in " + name,
                    "content", "First steps in " + name + ", then the tricks of the masters.", "time", now())));
        }
    }

    @Override
    public synchronized General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case -37: return list(req);
            case 64: return album(req);
            case -90: case -92: return gamePosts(req);
            case 84: case 119: case -91: return req.reply(OK, toJson(visible(req.user).test(mPosts.get(req.str("did")))
                    ? mPosts.get(req.str("did")) : null, req.user.uid));
            case 87: case 116: return post(req);
            case 83: return delete(req);
            case 89: return like(req);
            case 88: return page(req, "likes");
            case 80: return comment(req);
            case 81: return deleteComment(req);
            case 82: return page(req, "comments");
            case 117: return flower(req);
            case 118: return forward(req);
            case 111: return subjects(req);
            case -24: return req.reply(OK, Json.obj("subject", subject(req.str("tid"))));
        }
        return null;
    }

    /** A time in ms, never the same twice, so that paging by time misses nothing. */
    private long now() {
        mLastTime = Math.max(mLastTime + 1, System.currentTimeMillis());
        return mLastTime;
    }

    private Map<String, Object> subject(String tid) {
        for (Map<String, Object> subject : mSubjects) {
            if (subject.get("tid").equals(tid)) return subject;
        }
        return null;
    }

    /** Own moments, the public (0) and friends' (1) moments of friends, all topics and strategy posts. */
    private Predicate<Post> visible(Store.User user) {
        return post -> post != null && (post.type() >= 2 || post.owner() == user.uid
                || (user.friends.contains(post.owner()) && ((Number) post.data.getOrDefault("permission", 0L)).intValue() <= 1));
    }

    /** The pictures of a moment, as stored in its "imageList" (a JSON array), or none. */
    private static List<?> images(Post post) {
        Object images = post.data.get("imageList");
        return images instanceof String
                ? (List<?>) Json.parseObject("{\"list\":" + images + "}").getOrDefault("list", new ArrayList<>())
                : new ArrayList<>();
    }

    /** 64 {uid}: the pictures of uid's moments that the caller may see, newest first, as {did, url}. */
    private General.GeneralResponse album(Req req) {
        List<Object> list = new ArrayList<>();
        mPosts.values().stream().filter(visible(req.user)).filter(p -> p.type() == 1 && p.owner() == req.num("uid"))
                .sorted(Comparator.comparingLong(Post::time).reversed()).forEach(p -> {
                    for (Object image : images(p)) {
                        list.add(Json.obj("did", p.did, "url", ((Map<?, ?>) image).get("url")));
                    }
                });
        return req.reply(OK, Json.obj("list", list));
    }

    /** -37 {type 1|2, sort 1 new|2 hot, tid, uid}: a page of the visible dynamics. */
    private General.GeneralResponse list(Req req) {
        int type = req.num("type") == 2 ? 2 : 1;
        String tid = req.str("tid");
        int uid = req.num("uid");
        List<Post> posts = mPosts.values().stream().filter(visible(req.user))
                .filter(p -> p.type() == type && (tid.isEmpty() || tid.equals(p.data.get("tid")))
                        && (uid == 0 || p.owner() == uid))
                .sorted(Comparator.comparingLong(Post::time).reversed()).collect(Collectors.toList());
        if (req.num("sort") == 2) {
            // Hot: the most flowers and comments first, one page.
            posts.sort(Comparator.comparingLong((Post p) -> p.flower + p.comments.size()).reversed());
            posts = req.start > 0 ? new ArrayList<>() : posts;
        } else if (req.start > 0) {
            posts = posts.stream().filter(p -> p.time() < req.start).collect(Collectors.toList());
        }
        List<Object> list = new ArrayList<>();
        for (Post post : posts.subList(0, Math.min(PAGE, posts.size()))) {
            list.add(toJson(post, req.user.uid));
        }
        return req.reply(OK, Json.obj("lastFlag", posts.size() <= PAGE, "list", list));
    }

    /** -92 {gameId, start}: a page of the game's strategy posts, newest first; -90 the most liked and commented first. */
    private General.GeneralResponse gamePosts(Req req) {
        List<Post> posts = mPosts.values().stream().filter(p -> p.type() == 3 && p.data.get("gameId").equals(req.num("gameId"))
                && (req.start <= 0 || p.time() < req.start)).sorted(Comparator.comparingLong(Post::time).reversed()).collect(Collectors.toList());
        if (req.header == -90) posts.sort(Comparator.comparingInt((Post p) -> p.likes.size() + p.comments.size()).reversed());
        List<Object> list = new ArrayList<>();
        for (Post post : posts.subList(0, Math.min(PAGE, posts.size()))) list.add(toJson(post, req.user.uid));
        return req.reply(OK, Json.obj("lastFlag", posts.size() <= PAGE, "list", list));
    }

    /** The Dynamic JSON with its counters and first likes and comments ("interact"). */
    private Map<String, Object> toJson(Post post, int uid) {
        if (post == null) return null;
        Map<String, Object> json = new LinkedHashMap<>(post.data);
        json.put("interact", Json.obj("isLike", post.likes.stream().anyMatch(l -> l.get("uid").equals(uid)),
                "like", post.likes.size(), "comment", post.comments.size(), "flower", post.flower,
                "forward", post.forward, "views", 0,
                "likeList", Json.obj("did", post.did, "lastFlag", post.likes.size() <= PAGE, "list", newest(post.likes, PAGE)),
                "comList", Json.obj("did", post.did, "lastFlag", post.comments.size() <= PAGE, "list", newest(post.comments, PAGE))));
        return json;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> items, int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0 && list.size() < count; i--) list.add(items.get(i));
        return list;
    }

    /** 87 (moment) / 116 (topic): params are the Dynamic JSON. */
    private General.GeneralResponse post(Req req) {
        Map<String, Object> data = new LinkedHashMap<>(req.params);
        int type = req.header == 116 ? 2 : 1;
        Map<String, Object> subject = subject(req.str("tid"));
        if (type == 2 && subject == null) return req.reply(OK, Json.obj("result", false));
        String did = "d" + mNextId.incrementAndGet();
        data.put("did", did);
        data.put("owner", req.user.uid);
        data.put("type", type);
        data.put("time", now());
        Object images = data.get("imageList");
        data.put("imageList", images instanceof String || images == null ? images : Json.write(images));
        if (subject != null) data.put("title", subject.get("title"));
        mPosts.put(did, new Post(did, data));
        if (type == 1 && req.num("permission") <= 1) {
            for (int friend : req.user.friends) {
                notify(friend, req.user.uid, 19, did, 1, "", String.valueOf(data.getOrDefault("content", "")));
            }
        }
        return req.reply(OK, Json.obj("result", true, "did", did, "count", 0));
    }

    private General.GeneralResponse delete(Req req) {
        Post post = mPosts.get(req.str("did"));
        boolean own = post != null && post.owner() == req.user.uid;
        if (own) mPosts.remove(post.did);
        return req.reply(OK, Json.obj("result", own, "did", req.str("did")));
    }

    /** 89: likes, or takes the like back. */
    private General.GeneralResponse like(Req req) {
        Post post = mPosts.get(req.str("did"));
        if (!visible(req.user).test(post)) return req.reply(OK, Json.obj("result", false, "did", req.str("did")));
        boolean liked = post.likes.removeIf(l -> l.get("uid").equals(req.user.uid));
        if (!liked) {
            post.likes.add(Json.obj("uid", req.user.uid, "time", now()));
            notify(post.owner(), req.user.uid, 21, post.did, post.type(), "", "");
        }
        return req.reply(OK, Json.obj("result", true, "did", post.did, "count", post.likes.size(), "isLike", !liked));
    }

    /** 80 {did, rid, content, extend{target}}: a comment; the owner and the one replied to hear of it. */
    private General.GeneralResponse comment(Req req) {
        Post post = mPosts.get(req.str("did"));
        String content = req.str("content");
        if (!visible(req.user).test(post) || content.isEmpty()) {
            return req.reply(OK, Json.obj("result", false, "did", req.str("did")));
        }
        int target = ((Number) Json.parseObject(req.str("extend")).getOrDefault("target", 0L)).intValue();
        String cid = "c" + mNextId.incrementAndGet();
        post.comments.add(Json.obj("cid", cid, "did", post.did, "owner", req.user.uid, "target", target,
                "content", content, "time", now()));
        notify(post.owner(), req.user.uid, 20, post.did, post.type(), cid, content);
        if (target > 0 && target != post.owner()) notify(target, req.user.uid, 20, post.did, post.type(), cid, content);
        return req.reply(OK, Json.obj("result", true, "did", post.did, "count", post.comments.size()));
    }

    /** 81: the writer or the dynamic's owner deletes a comment. */
    private General.GeneralResponse deleteComment(Req req) {
        Post post = mPosts.get(req.str("did"));
        boolean done = post != null && post.comments.removeIf(c -> c.get("cid").equals(req.str("cid"))
                && (c.get("owner").equals(req.user.uid) || post.owner() == req.user.uid));
        return req.reply(OK, Json.obj("result", done, "did", req.str("did"), "cid", req.str("cid"),
                "count", post == null ? 0 : post.comments.size()));
    }

    /** 88 / 82: a page of likes or comments, newest first. */
    private General.GeneralResponse page(Req req, String what) {
        Post post = mPosts.get(req.str("did"));
        if (!visible(req.user).test(post)) return req.reply(FAILED, null);
        List<Map<String, Object>> items = newest(what.equals("likes") ? post.likes : post.comments, Integer.MAX_VALUE)
                .stream().filter(i -> (req.start <= 0 || ((Number) i.get("time")).doubleValue() < req.start)
                        && (req.end <= 0 || ((Number) i.get("time")).doubleValue() >= req.end))
                .collect(Collectors.toList());
        return req.reply(OK, Json.obj("did", post.did, "lastFlag", items.size() <= PAGE * 2,
                "list", items.subList(0, Math.min(PAGE * 2, items.size()))));
    }

    /** 117 {did, iid, count}: flowers (the catalog's flower item) for a topic, paid by the sender at its price. */
    private General.GeneralResponse flower(Req req) {
        Post post = mPosts.get(req.str("did"));
        Map<String, Object> item = null;
        for (Map<String, Object> gift : ContactService.GIFTS) {
            if (((Number) gift.get("iid")).intValue() == req.num("iid") && gift.get("subclass").equals(3)) item = gift;
        }
        int count = req.num("count");
        if (post == null || post.owner() == req.user.uid || item == null || count <= 0) return req.reply(FAILED, null);
        Map<String, Object> price = Json.parseObject((String) item.get("price"));
        long cost = ((Number) price.get("count")).longValue() * count;
        boolean gold = ((Number) price.get("type")).intValue() == 1;
        if ((gold ? req.user.gold : req.user.diamond) < cost) return req.reply(FAILED, null);
        if (gold) req.user.gold -= cost; else req.user.diamond -= cost;
        post.flower += count;
        return req.reply(OK, Json.obj("did", post.did, "total", post.flower));
    }

    /** 118 {did}: the source of a forward counts it. */
    private General.GeneralResponse forward(Req req) {
        Post post = mPosts.get(req.str("did"));
        if (post == null) return req.reply(FAILED, null);
        post.forward++;
        return req.reply(OK, Json.obj("did", post.did, "total", post.forward));
    }

    /** 111 {start}: the subjects, older than start. */
    private General.GeneralResponse subjects(Req req) {
        List<Map<String, Object>> list = mSubjects.stream()
                .filter(s -> req.start <= 0 || ((Number) s.get("time")).doubleValue() < req.start)
                .collect(Collectors.toList());
        return req.reply(OK, Json.obj("lastFlag", true, "list", list));
    }

    /**
     * A push of the dynamic channel (msgType 7) to uid (or to the sync, when offline), unless uid caused it;
     * its extend carries the moment's first picture as "image".
     */
    private void notify(int uid, int from, int contentType, String did, int type, String cid, String content) {
        if (uid == from || uid == 0) return;
        Map<String, Object> extend = Json.obj("did", did, "type", type, "cid", cid);
        List<?> images = images(mPosts.get(did));
        if (!images.isEmpty()) extend.put("image", images.get(0));
        Map<String, Object> msg = Json.obj("msgType", 7, "contentType", contentType, "from", from,
                "to", String.valueOf(uid), "content", content, "time", now(), "moid", "m" + mNextId.incrementAndGet(),
                "extend", Json.write(extend));
        if (!mSocket.push(uid, 6, Json.write(msg))) mStore.user(uid).inbox.add(msg);
    }
}
