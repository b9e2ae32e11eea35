package com.sdk.commplatform.entry;

/**
 * A bundle on sale: its id, name and price text.
 */
public class BundleInfo {

    public String bundleId;
    public String name;
    public String price;
}
