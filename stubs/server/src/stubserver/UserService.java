package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The user service (user URL, GeneralRequest) of the signed-in req.user.
 */
final class UserService implements Service {

    /** The profile fields op 19 may change. */
    private static final String[] FIELDS = {"nickName", "avatarUrl", "birthday", "region", "signature", "extend"};

    private final Store mStore;

    UserService(Store store) {
        mStore = store;
    }

    @Override
    public General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case 15: return users(req);
            case 16: {
                Store.User user = mStore.user(req.num("uid"));
                return user == null ? req.reply(FAILED, null) : req.reply(OK, Json.obj("user", user.toJson()));
            }
            case 19: return update(req);
            case 22: return req.reply(OK, req.user.settings);
        }
        return null;
    }

    /** The known users of "uid", a list of uids (or its text: the app may send it so). */
    private General.GeneralResponse users(Req req) {
        List<Object> list = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(req.params.get("uid")));
        while (m.find()) {
            Store.User user = mStore.user(Integer.parseInt(m.group()));
            if (user != null) list.add(user.toJson());
        }
        return req.reply(OK, Json.obj("list", list));
    }

    /** Sets the profile fields the request holds (sex too); result false when it held none. */
    private General.GeneralResponse update(Req req) {
        Store.User user = req.user;
        boolean changed = false;
        for (String field : FIELDS) {
            if (!req.params.containsKey(field)) continue;
            String value = req.str(field);
            switch (field) {
                case "nickName": user.nickName = value; break;
                case "avatarUrl": user.avatarUrl = value; break;
                case "birthday": user.birthday = value; break;
                case "region": user.region = value; break;
                case "signature": user.signature = value; break;
                default: user.extend = value; break;
            }
            changed = true;
        }
        if (req.params.containsKey("sex")) {
            user.sex = req.num("sex");
            changed = true;
        }
        return req.reply(OK, Json.obj("result", changed));
    }
}
