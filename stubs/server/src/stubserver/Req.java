package stubserver;

import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;

import java.util.Map;

/**
 * One decoded request: a GeneralRequest, or an AuthRequest with its auth fields.
 */
final class Req {

    final int header;
    final int uid;
    final String sid;
    final Map<String, Object> params;
    /** The paging window of a GeneralRequest (0 when unused). */
    final double start, end;
    final int authType;
    final String principal;
    final String credential;
    /** The user whose session the request carries, set for GeneralRequests only. */
    Store.User user;

    private Req(int header, int uid, String sid, String params, int authType, String principal, String credential,
                double start, double end) {
        this.header = header;
        this.start = start;
        this.end = end;
        this.uid = uid;
        this.sid = sid;
        this.params = Json.parseObject(params);
        this.authType = authType;
        this.principal = principal;
        this.credential = credential;
    }

    static Req of(General.GeneralRequest r) {
        return new Req(r.getHeader(), r.getUid(), r.getSid(), r.getParams(), 0, "", "", r.getStart(), r.getEnd());
    }

    static Req of(Auth.AuthRequest r) {
        return new Req(r.getHeader(), r.getUid(), r.getSid(), r.getParams(), r.getAuthTypeValue(),
                r.getPrincipal(), r.getCredential(), 0, 0);
    }

    /** The param as text, "" when missing. */
    String str(String key) {
        Object value = params.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The param as a number, 0 when missing or not a number. */
    int num(String key) {
        Object value = params.get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return Integer.parseInt(str(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    General.GeneralResponse reply(int code, Map<String, Object> params) {
        return General.GeneralResponse.newBuilder().setHeader(header).setCode(code)
                .setParams(params == null ? "" : Json.write(params)).build();
    }
}
