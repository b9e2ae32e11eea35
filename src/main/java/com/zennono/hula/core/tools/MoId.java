package com.zennono.hula.core.tools;

import com.zennono.hula.core.AppData;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Message ids made on this client: "C" + kind + "_" + uid + "_" + time + "_" + sequence, e.g.
 * "C0_42_1546300800000_7". Ids of the server never start with "C".
 */
public class MoId {

    private static final String PREFIX = "C";
    private static final AtomicInteger sSequence = new AtomicInteger();

    public static String create(int kind) {
        return PREFIX + kind + "_" + AppData.getUid() + "_" + System.currentTimeMillis()
                + "_" + sSequence.incrementAndGet();
    }

    public static String get() {
        return create(0);
    }

    public static boolean isClient(String moId) {
        return moId != null && moId.startsWith(PREFIX);
    }
}
