package com.sdk.commplatform.entry;

import java.util.ArrayList;

/**
 * A page of the player's bundles.
 */
public class MyBundleList<T> extends ArrayList<T> {
}
