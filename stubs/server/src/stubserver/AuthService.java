package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.Map;

/**
 * The auth ops (AuthRequest, sent to the user URL): version check, captcha, register, login and
 * user log.
 */
final class AuthService implements Service {

    /** The version this server offers; the app sends 42. */
    private static final int LATEST_VERSION = 42;

    private static final int REGISTER_SUCCESS = 1110;
    private static final int LOGIN_SUCCESS = 1111;
    /** Stored account no longer valid (wrong session or login key). */
    private static final int ACCOUNT_INVALID = 1104;
    private static final int ACCOUNT_EXISTS = 1107;
    private static final int NEW_USER = 1115;
    private static final int CAPTCHA_ERROR = 1118;

    private final Store mStore;

    AuthService(Store store) {
        mStore = store;
    }

    @Override
    public General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case 1: return version(req);
            case 10: return register(req);
            case 11: return login(req);
            case 14: return captcha(req);
            case -5:
                System.out.println("stubserver: user log " + req.params);
                return req.reply(OK, null);
        }
        return null;
    }

    /** result: whether a newer version than the request's exists. */
    private General.GeneralResponse version(Req req) {
        return req.reply(OK, Json.obj(
                "result", req.num("version") < LATEST_VERSION,
                "client", EntryService.client(),
                "config", new ArrayList<>(),
                "version", Json.obj("code", LATEST_VERSION, "name", "4.6.0", "desc", "", "size", 0, "mandatory", 0)));
    }

    /** A phone account is its country code and number, "+15550101". */
    private General.GeneralResponse captcha(Req req) {
        String mobile = req.str("mobile");
        if (mobile.isEmpty()) return req.reply(FAILED, null);
        return req.reply(OK, Json.obj("expire", mStore.newCaptcha(req.str("code") + mobile)));
    }

    /** Auth type 1 registers a phone number (with its captcha), any other a platform user id. */
    private General.GeneralResponse register(Req req) {
        boolean phone = req.authType == 1;
        String account = phone ? req.str("countryCode") + req.str("mobile") : req.str("userName");
        if (account.isEmpty() || phone && req.str("mobile").isEmpty()) return req.reply(FAILED, null);
        if (phone && !req.str("authCode").equals(mStore.captcha(account))) return req.reply(CAPTCHA_ERROR, null);
        Store.User user = mStore.addUser(account, req.authType);
        if (user == null) return req.reply(ACCOUNT_EXISTS, null);
        user.nickName = req.str("nickName");
        user.avatarUrl = req.str("avatar");
        user.birthday = req.str("birthday");
        user.sex = req.num("sex");
        mStore.newSession(user);
        return entry(req, REGISTER_SUCCESS, user);
    }

    /**
     * 5: captcha of the phone number; 6: the stored session goes on; 7: the stored login key;
     * other types: a platform user id, known when registered with that type.
     */
    private General.GeneralResponse login(Req req) {
        String account = req.str("code") + req.principal;
        Store.User user = mStore.user(account);
        switch (req.authType) {
            case 5:
                if (!req.credential.equals(mStore.captcha(account))) return req.reply(CAPTCHA_ERROR, null);
                if (user == null) return req.reply(NEW_USER, null);
                break;
            case 6:
                if (user == null || user.sid == null || !user.sid.equals(req.sid)) return req.reply(ACCOUNT_INVALID, null);
                return entry(req, LOGIN_SUCCESS, user);
            case 7:
                if (user == null || !user.password.equals(req.credential)) return req.reply(ACCOUNT_INVALID, null);
                break;
            default:
                if (user == null || user.authType != req.authType) return req.reply(NEW_USER, null);
        }
        mStore.newSession(user);
        return entry(req, LOGIN_SUCCESS, user);
    }

    private General.GeneralResponse entry(Req req, int code, Store.User user) {
        Map<String, Object> params = Json.obj("uid", user.uid, "sid", user.sid, "password", user.password,
                "diamond", user.diamond, "gold", user.gold, "extend", user.extend, "user", user.toJson());
        return req.reply(code, params);
    }
}
