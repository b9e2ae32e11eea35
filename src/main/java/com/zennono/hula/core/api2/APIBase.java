/*
 * Builds auth and general protobuf requests, serializes each into the body of a Packet keyed by
 * the caller's header byte, and posts it through one shared HttpManager. Results arrive later
 * through the HttpReceiver. Because the manager is shared, cancel() stops every pending call, not
 * only the caller's.
 */
package com.zennono.hula.core.api2;

import com.google.protobuf.Message;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.AuthReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;

public class APIBase {
    private static HttpManager sHttpManager = new HttpManager();

    /**
     * Identity comes entirely from data, and the same header byte is written both into the message
     * and into the packet.
     */
    public static void auth(HttpReceiver receiver, String url, byte header, AuthReqData data) {

        Auth.AuthRequest.Builder builder = Auth.AuthRequest.newBuilder();
        builder.setHeader(header);
        builder.setUid(data.getUid());
        builder.setSid(data.getSid());
        builder.setAuthTypeValue(data.getAuthType());
        builder.setCredential(data.getCredential());
        builder.setPrincipal(data.getPrincipal());
        builder.setParams(data.getParams());

        Message request = builder.build();

        Packet packet = new Packet(header);
        packet.setBody(request.toByteArray());

        // Header 1 is sent without flag 2; every other header gets it.
        if (header != 1) {
            packet.addFlag((byte) 2);
        }

        request(receiver, url, packet);
    }

    static void general(HttpReceiver receiver, String url, byte header, GeneralReqData data) {

        General.GeneralRequest.Builder builder = General.GeneralRequest.newBuilder();
        builder.setHeader(header);
        // Unlike auth, uid and sid are read from AppData, so they reflect whatever AppData holds
        // at call time.
        builder.setUid(AppData.getUid());
        builder.setSid(AppData.getSid());
        builder.setStart(data.getStart());
        builder.setEnd(data.getEnd());
        builder.setParams(data.getParams());

        Message request = builder.build();

        Packet packet = new Packet(header);
        packet.setBody(request.toByteArray());
        // General requests always carry flags 1 and 2.
        packet.addFlag((byte) 1).addFlag((byte) 2);

        request(receiver, url, packet);
    }

    private static void request(HttpReceiver receiver, String url, Packet packet) {
        if (sHttpManager != null) {
            sHttpManager.post(receiver, url, packet);
        }
    }

    public static void cancel() {
        if (sHttpManager != null) {
            sHttpManager.cancel();
        }
    }
}
