package com.sdk.commplatform.entry;

/**
 * The payment to look up in queryPayment, by the game's trade number.
 */
public class QueryPayment {

    public String tradeNo;
}
