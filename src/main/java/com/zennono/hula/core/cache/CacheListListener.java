package com.zennono.hula.core.cache;

/**
 * Told whether a batch fetch succeeded.
 */
public interface CacheListListener {

    void onListUpdated(boolean success);
}
