package com.sdk.commplatform.entry;

import java.util.ArrayList;

/**
 * A page of bundles on sale.
 */
public class BundleList<T> extends ArrayList<T> {
}
