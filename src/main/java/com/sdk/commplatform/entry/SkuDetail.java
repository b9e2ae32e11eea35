package com.sdk.commplatform.entry;

/**
 * A product of the store, with its price text.
 */
public class SkuDetail {

    public String sku;
    public String title;
    public String price;
}
