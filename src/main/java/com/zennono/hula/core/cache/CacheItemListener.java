package com.zennono.hula.core.cache;

/**
 * Gets the fetched item, or null when the fetch failed.
 */
public interface CacheItemListener<V> {

    void onItemUpdated(V item);
}
