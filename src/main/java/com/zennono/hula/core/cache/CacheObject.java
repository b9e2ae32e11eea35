package com.zennono.hula.core.cache;

/**
 * Marks a model kept by one of the repositories.
 */
public interface CacheObject {
}
