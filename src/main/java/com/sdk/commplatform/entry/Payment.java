package com.sdk.commplatform.entry;

/**
 * A payment request of UniPayExt: the game's trade number and what it buys.
 */
public class Payment {

    public String tradeNo;
    public String productId;
    public String productName;
    public double price;
    public int count;
}
