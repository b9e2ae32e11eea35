package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game mail (mail URL), each user's own: 70 the mails of a game, newest first, from start;
 * 71 clears a game's mails; 73 sets a mail's state (1 read) and flag (1 taken: its gold goes to the
 * user), or deletes it (cmd 2). A mail comes with a player's first round of a game (GameService),
 * pushed as a mail message (msgType 8, chatId the game).
 */
final class MailService implements Service {

    private static final int PAGE = 20;

    private final SocketServer mSocket;
    private final AtomicInteger mNextId = new AtomicInteger();
    /** uid -> {mailId, gameId, title, gold, state, flag, time} of each mail, oldest first */
    private final Map<Integer, List<Map<String, Object>>> mMails = new ConcurrentHashMap<>();

    MailService(SocketServer socket) {
        mSocket = socket;
    }

    /** A new mail to user in game gameId, carrying gold. */
    void send(Store.User user, int gameId, String title, int gold) {
        Map<String, Object> mail = Json.obj("mailId", mNextId.incrementAndGet(), "gameId", gameId, "title", title,
                "gold", gold, "state", 0, "flag", 0, "time", System.currentTimeMillis());
        mails(user.uid).add(mail);
        Map<String, Object> msg = Json.obj("msgType", 8, "moid", "M" + mail.get("mailId"), "chatId", String.valueOf(gameId),
                "fromType", 0, "from", 0, "toType", 1, "to", String.valueOf(user.uid), "contentType", 1,
                "content", title, "time", mail.get("time"));
        if (!mSocket.push(user.uid, 6, Json.write(msg))) user.inbox.add(msg);
    }

    @Override
    public General.GeneralResponse handle(Req req) {
        List<Map<String, Object>> mails = mails(req.user.uid);
        switch (req.header) {
            case 70: {
                List<Object> list = new ArrayList<>();
                for (int i = mails.size() - 1; i >= 0; i--) {
                    if (((Number) mails.get(i).get("gameId")).intValue() == req.num("gameId")) list.add(mails.get(i));
                }
                int start = Math.min(Math.max((int) req.start, 0), list.size());
                return req.reply(OK, Json.obj("count", list.size(),
                        "list", list.subList(start, Math.min(start + PAGE, list.size()))));
            }
            case 71: {
                mails.removeIf(mail -> ((Number) mail.get("gameId")).intValue() == req.num("gameId"));
                return req.reply(OK, Json.obj("result", true));
            }
            case 73: {
                Map<String, Object> mail = null;
                for (Map<String, Object> m : mails) if (((Number) m.get("mailId")).intValue() == req.num("mailId")) mail = m;
                if (mail == null) return req.reply(FAILED, null);
                if (req.num("cmd") == 2) {
                    mails.remove(mail);
                } else {
                    if (req.num("flag") == 1 && ((Number) mail.get("flag")).intValue() == 0) {
                        req.user.gold += ((Number) mail.get("gold")).intValue();
                        mail.put("flag", 1);
                    }
                    mail.put("state", req.num("state"));
                }
                return req.reply(OK, Json.obj("mail", mail, "gold", req.user.gold));
            }
        }
        return null;
    }

    private List<Map<String, Object>> mails(int uid) {
        return mMails.computeIfAbsent(uid, u -> new CopyOnWriteArrayList<>());
    }
}
