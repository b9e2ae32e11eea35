/*
 * Payment event codes based at 1500, and the only code is 1501.
 */
package com.zennono.hula.core.event;

public class PayEvent extends Event {

    private static final int BASE = 1500;

    public static final int ON_PAYMENT_CALLBACK = BASE + 1;

}
