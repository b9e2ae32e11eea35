package stubserver;

import com.zennono.hula.core.protobuf.general.General;

/**
 * One backend service (the path of its URL in server_config.json); it answers by op (header).
 */
interface Service {

    int OK = 1000;
    int FAILED = 1001;
    /** Unknown or expired session. */
    int LOGIN_OVERDUE = 1003;

    /** The reply to req, or null when this service has no such op. */
    General.GeneralResponse handle(Req req);

    /** This service, then next for the ops this one has not (several services on one URL path). */
    default Service or(Service next) {
        return req -> {
            General.GeneralResponse resp = handle(req);
            return resp != null ? resp : next.handle(req);
        };
    }
}
