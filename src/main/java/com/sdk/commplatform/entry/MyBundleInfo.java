package com.sdk.commplatform.entry;

/**
 * A bundle the player holds, until expire (epoch ms).
 */
public class MyBundleInfo {

    public String bundleId;
    public String name;
    public long expire;
}
