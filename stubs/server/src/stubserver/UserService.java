package stubserver;

import com.zennono.hula.core.protobuf.general.General;

/**
 * The user service (user URL, GeneralRequest) of the signed-in req.user.
 */
final class UserService implements Service {

    @Override
    public General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case 22: return req.reply(OK, req.user.settings);
        }
        return null;
    }
}
