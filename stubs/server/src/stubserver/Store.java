package stubserver;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Everything the server keeps, in memory: users by uid and by account, and pending captchas.
 */
final class Store {

    /** Seconds a captcha stays valid. */
    static final int CAPTCHA_SECONDS = 300;

    static final class User {
        final int uid;
        /** Phone number or platform user id: the principal of its logins. */
        final String account;
        final int authType;
        /** The login key handed out at register, sent back with auth type 7. */
        String password;
        /** The current session; a new login replaces it. */
        String sid;
        String nickName = "";
        String avatarUrl = "";
        String birthday = "";
        String region = "";
        String signature = "";
        int sex;
        int diamond;
        int gold;
        /** Uids of this user's friends (both ways) and of the users this user follows. */
        final Set<Integer> friends = ConcurrentHashMap.newKeySet();
        final Set<Integer> follows = ConcurrentHashMap.newKeySet();
        /** Chat messages pushed while this user was not bound to the socket, for the sync (message 72). */
        final Queue<Map<String, Object>> inbox = new ConcurrentLinkedQueue<>();
        /** The room themes this user bought: theme id -> expiry in milliseconds. */
        final Map<Integer, Long> themes = new ConcurrentHashMap<>();
        /** Uids this user has put in the blacklist. */
        final Set<Integer> blacklist = ConcurrentHashMap.newKeySet();
        /** {"feature":0} until the user has picked the first games and friends. */
        String extend = Json.write(Json.obj("feature", 0));
        final Map<String, Object> settings = Json.obj(
                "message", Json.obj("notice", true, "notifyType", "BOTH",
                        "dnd", Json.obj("dndMode", 0, "startTime", 0, "endTime", 0)),
                "privacy", Json.obj("validate", true, "recommend", true),
                "dynamic", Json.obj("cover", ""),
                "streamer", false);

        User(int uid, String account, int authType) {
            this.uid = uid;
            this.account = account;
            this.authType = authType;
        }

        /** The user object the app keeps (UserObject). */
        Map<String, Object> toJson() {
            return Json.obj("uid", uid, "unionId", 100000 + uid, "nickName", nickName, "avatarUrl", avatarUrl,
                    "sex", sex, "birthday", birthday, "region", region, "signature", signature,
                    "level", 1, "vip", 0, "age", age());
        }

        /** Whole years since the birthday ("yyyy-MM-dd"); 0 when none is set. */
        int age() {
            try {
                return java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
            } catch (java.time.DateTimeException e) {
                return 0;
            }
        }
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final AtomicInteger mNextUid = new AtomicInteger(10000);
    /** Group chats: gid -> member uids, the receivers of a group message. */
    final Map<String, Set<Integer>> groups = new ConcurrentHashMap<>();
    private final Map<Integer, User> mUsers = new ConcurrentHashMap<>();
    private final Map<String, User> mAccounts = new ConcurrentHashMap<>();
    /** account -> {code, expire in epoch seconds} */
    private final Map<String, String[]> mCaptchas = new ConcurrentHashMap<>();

    User user(int uid) {
        return mUsers.get(uid);
    }

    Collection<User> users() {
        return mUsers.values();
    }

    User user(String account) {
        return mAccounts.get(account);
    }

    /** A new user with its login key, or null when the account is taken. */
    synchronized User addUser(String account, int authType) {
        if (mAccounts.containsKey(account)) return null;
        User user = new User(mNextUid.incrementAndGet(), account, authType);
        // 16 hex digits: a password that the app's own rule (6 to 16 characters) accepts
        user.password = String.format("%016x", mRandom.nextLong());
        mUsers.put(user.uid, user);
        mAccounts.put(account, user);
        return user;
    }

    /** Starts a new session for user and returns its sid. */
    String newSession(User user) {
        user.sid = token();
        return user.sid;
    }

    /** The user whose current session is sid, or null. */
    User session(int uid, String sid) {
        User user = mUsers.get(uid);
        return user != null && user.sid != null && user.sid.equals(sid) ? user : null;
    }

    /** A new 4-digit captcha for account; returns its expiry in epoch seconds. */
    long newCaptcha(String account) {
        long expire = System.currentTimeMillis() / 1000 + CAPTCHA_SECONDS;
        String code = String.valueOf(1000 + mRandom.nextInt(9000));
        mCaptchas.put(account, new String[]{code, String.valueOf(expire)});
        System.out.println("stubserver: captcha for " + account + " is " + code);
        return expire;
    }

    /** The unexpired captcha of account, or null. */
    String captcha(String account) {
        String[] captcha = mCaptchas.get(account);
        return captcha != null && Long.parseLong(captcha[1]) > System.currentTimeMillis() / 1000 ? captcha[0] : null;
    }

    private String token() {
        return Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
    }
}
