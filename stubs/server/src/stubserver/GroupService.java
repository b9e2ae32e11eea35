package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Group chats (message URL): create (51), add (52) and remove (53) members, member pages (54),
 * basic data (55), quit (56), name or notice (57), owner (58), the saved list (59), the own
 * settings (60, 62), info (61), join (76) and the owner's dismiss (-97, of a game's group).
 * Members are Store.groups (the receivers of group messages); each change becomes a group tip
 * (contentType 9 with an event and the uids in "args") that is pushed to the members and handed
 * back to the caller in "list".
 */
final class GroupService implements Service {

    private static final int PAGE = 20;

    private static final class Group {
        final String gid;
        String name = "";
        String notice = "";
        String icon = "";
        int owner;

        Group(String gid) {
            this.gid = gid;
        }
    }

    private final Store mStore;
    private final SocketServer mSocket;
    private final Map<String, Group> mGroups = new ConcurrentHashMap<>();
    /** "gid/uid" -> {alias, mute, keep} of that member */
    private final Map<String, Map<String, Object>> mSettings = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger();

    GroupService(Store store, SocketServer socket) {
        mStore = store;
        mSocket = socket;
    }

    @Override
    public General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case 51: return create(req);
            case 54: return members(req);
            case 59: return saved(req);
            case 76: return join(req);
            case 52: case 53: case 55: case 56: case 57: case 58: case 60: case 61: case 62: case -97: break;
            default: return null;
        }
        Group group = mGroups.get(req.str("gid"));
        Set<Integer> members = group == null ? null : mStore.groups.get(group.gid);
        if (group == null) return req.reply(FAILED, null);
        int uid = req.user.uid;
        switch (req.header) {
            case 55:
                return req.reply(OK, Json.obj("group", json(group)));
            case 61:
                return req.reply(OK, Json.obj("group", json(group), "notice", group.notice, "member", members.contains(uid)));
            case 60:
                return req.reply(OK, Json.obj("setting", setting(group.gid, uid)));
            case 62:
                if (!members.contains(uid)) return req.reply(FAILED, null);
                for (String key : new String[]{"alias", "mute", "keep"}) {
                    if (req.params.containsKey(key)) setting(group.gid, uid).put(key, req.params.get(key));
                }
                return result(req, null, null);
        }
        if (!members.contains(uid)) return req.reply(FAILED, null);
        switch (req.header) {
            case 52: {
                List<Integer> added = uids(req.params.get("member"));
                added.removeAll(members);
                if (added.isEmpty()) return req.reply(FAILED, null);
                members.addAll(added);
                group.icon = icon(req, members);
                added.add(0, uid);
                return result(req, group, tip(req, group, 2001, added, null, members));
            }
            case 53: {
                List<Integer> removed = uids(req.params.get("member"));
                removed.retainAll(members);
                removed.remove((Integer) uid);
                if (uid != group.owner || removed.isEmpty()) return req.reply(FAILED, null);
                members.removeAll(removed);
                group.icon = icon(req, members);
                tip(req, group, 2016, removed, null, new HashSet<>(removed));
                return result(req, group, tip(req, group, 2002, removed, null, members));
            }
            case 56: {
                members.remove(uid);
                group.icon = icon(req, members);
                tip(req, group, 2017, Collections.singletonList(uid), null, members);
                if (uid == group.owner && !members.isEmpty()) {
                    group.owner = members.iterator().next();
                    tip(req, group, 2014, Collections.singletonList(group.owner), null, members);
                }
                return result(req, null, null);
            }
            case 57:
                if (req.params.containsKey("notice")) {
                    if (uid != group.owner) return req.reply(FAILED, null);
                    // kept as the app stores it: {notice, uid, time in seconds}; the owner's app
                    // tells the members with an @all message
                    String notice = req.str("notice");
                    group.notice = notice.isEmpty() ? "" : Json.write(Json.obj("notice", notice, "uid", uid,
                            "time", System.currentTimeMillis() / 1000));
                    return result(req, group, null);
                }
                group.name = req.str("name");
                return result(req, group, tip(req, group, 2019, Collections.singletonList(uid),
                        Json.obj("uid", uid, "name", group.name), members));
            case -97:
                if (uid != group.owner) return req.reply(FAILED, null);
                // the other members' apps end their membership and close the chat
                tip(req, group, 2016, new ArrayList<>(members), null, members);
                mGroups.remove(group.gid);
                mStore.groups.remove(group.gid);
                return req.reply(OK, null);
            default: {
                int owner = req.num("muid");
                if (uid != group.owner || owner == uid || !members.contains(owner)) return req.reply(FAILED, null);
                group.owner = owner;
                tip(req, group, 2015, Collections.singletonList(owner), null, Collections.singleton(owner));
                Set<Integer> others = new HashSet<>(members);
                others.remove(owner);
                return result(req, group, tip(req, group, 2014, Collections.singletonList(owner), null, others));
            }
        }
    }

    /**
     * The creator and "member" (at least two others) in a new group the creator owns; a game's
     * group (with its "type" and "name") starts with the creator alone.
     */
    private General.GeneralResponse create(Req req) {
        List<Integer> list = uids(req.params.get("member"));
        list.remove((Integer) req.user.uid);
        list.removeIf(uid -> mStore.user(uid) == null);
        if (list.size() < 2 && !req.params.containsKey("type")) return req.reply(FAILED, null);
        Group group = new Group("g" + mNextId.incrementAndGet());
        group.name = req.str("name");
        group.owner = req.user.uid;
        Set<Integer> members = ConcurrentHashMap.newKeySet();
        members.add(req.user.uid);
        members.addAll(list);
        group.icon = icon(req, members);
        mGroups.put(group.gid, group);
        mStore.groups.put(group.gid, members);
        list.add(0, req.user.uid);
        General.GeneralResponse resp = result(req, group, tip(req, group, 2000, list, null, members));
        Map<String, Object> params = Json.parseObject(resp.getParams());
        params.put("gid", group.gid);
        return req.reply(OK, params);
    }

    /**
     * A group the caller was invited to ("fuid" invited, type 2) or applies to (type 1). Its tip
     * names the joiner and then the other members, all of which the joiner's app stores.
     */
    private General.GeneralResponse join(Req req) {
        Group group = mGroups.get(req.str("gid"));
        Set<Integer> members = group == null ? null : mStore.groups.get(group.gid);
        if (group == null || members.contains(req.user.uid) || !members.contains(req.num("fuid"))) {
            return req.reply(FAILED, null);
        }
        List<Integer> all = new ArrayList<>(members);
        all.add(0, req.user.uid);
        members.add(req.user.uid);
        group.icon = icon(req, members);
        return result(req, group, tip(req, group, 2007, all, null, members));
    }

    private General.GeneralResponse members(Req req) {
        Set<Integer> members = mStore.groups.get(req.str("gid"));
        if (members == null || !members.contains(req.user.uid)) return req.reply(FAILED, null);
        List<Integer> all = new ArrayList<>(members);
        Collections.sort(all);
        List<Object> list = new ArrayList<>();
        for (int i = Math.max((int) req.start, 0); i < all.size() && list.size() < PAGE; i++) {
            list.add(Json.obj("mid", all.get(i), "alias", setting(req.str("gid"), all.get(i)).get("alias")));
        }
        return req.reply(OK, Json.obj("list", list, "count", all.size()));
    }

    /** The groups the caller keeps in the contacts ("keep" of op 62). */
    private General.GeneralResponse saved(Req req) {
        List<Object> all = new ArrayList<>();
        for (Group group : mGroups.values()) {
            if (mStore.groups.get(group.gid).contains(req.user.uid)
                    && Boolean.TRUE.equals(setting(group.gid, req.user.uid).get("keep"))) {
                all.add(Json.obj("gid", group.gid, "icon", group.icon, "name", group.name,
                        "right", group.owner == req.user.uid ? 1 : 0));
            }
        }
        int start = Math.min(Math.max((int) req.start, 0), all.size());
        return req.reply(OK, Json.obj("list", all.subList(start, Math.min(start + PAGE, all.size())), "count", all.size()));
    }

    private Map<String, Object> setting(String gid, int uid) {
        return mSettings.computeIfAbsent(gid + "/" + uid, k -> Json.obj("alias", "", "mute", 0, "keep", false));
    }

    private Map<String, Object> json(Group group) {
        return Json.obj("gid", group.gid, "icon", group.icon, "name", group.name, "guid", group.owner,
                "type", 0, "memberCount", mStore.groups.get(group.gid).size());
    }

    private static General.GeneralResponse result(Req req, Group group, Map<String, Object> tip) {
        return req.reply(OK, Json.obj("result", true, "icon", group == null ? "" : group.icon,
                "list", tip == null ? Collections.emptyList() : Collections.singletonList(tip)));
    }

    /**
     * A group tip of event about uids, pushed to the receivers other than its caller (offline
     * ones get it in the sync); returned for the caller.
     */
    private Map<String, Object> tip(Req req, Group group, int event, List<Integer> uids, Map<String, Object> params,
                                    Set<Integer> receivers) {
        // a join (2007) names the joiner ({0}) and then the members it joined, which the joiner's app
        // stores; an add (2001) names the inviter and then the added members
        List<List<Integer>> args = event == 2007 || event == 2001
                ? Arrays.asList(uids.subList(0, 1), uids.subList(1, uids.size())) : Collections.singletonList(uids);
        Map<String, Object> content = Json.obj("title", "", "event", event, "args", args);
        if (params != null) content.put("params", params);
        Map<String, Object> msg = Json.obj("msgType", 1, "moid", "G" + mNextId.incrementAndGet(), "chatId", group.gid,
                "fromType", 0, "from", 0, "toType", 2, "to", group.gid, "contentType", 9,
                "content", Json.write(content), "time", System.currentTimeMillis());
        String text = Json.write(msg);
        for (int uid : receivers) {
            Store.User user = mStore.user(uid);
            if (user != null && uid != req.user.uid && !mSocket.push(uid, 6, text)) user.inbox.add(msg);
        }
        return msg;
    }

    /**
     * The group icon of the request (AvatarCreator's uid array) as the text the app stores; a
     * request with no icon (a game's sends []) gets one of the first 5 members.
     */
    private static String icon(Req req, Set<Integer> members) {
        Object icon = req.params.get("icon");
        String text = icon == null || icon instanceof String ? req.str("icon") : Json.write(icon);
        return uids(text).isEmpty() ? Json.write(members.stream().sorted().limit(5).collect(Collectors.toList()))
                : text;
    }

    /** The uids in value: a list, or its text. */
    static List<Integer> uids(Object value) {
        List<Integer> list = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(value));
        while (m.find()) {
            int uid = Integer.parseInt(m.group());
            if (!list.contains(uid)) list.add(uid);
        }
        return list;
    }
}
