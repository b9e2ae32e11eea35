package com.sdk.commplatform.entry;

/**
 * The answer to a UniPayExt payment: its trade number and product.
 */
public class PayResult {

    public String tradeNo;
    public String productId;
}
