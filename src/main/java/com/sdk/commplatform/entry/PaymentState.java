package com.sdk.commplatform.entry;

/**
 * Whether the payment of a trade number is paid.
 */
public class PaymentState {

    public String tradeNo;
    public boolean paid;
}
