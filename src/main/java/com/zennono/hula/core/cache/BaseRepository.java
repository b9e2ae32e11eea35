package com.zennono.hula.core.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Base of the object caches. Subclasses store and fetch; this class decides when a fetch is
 * needed (check) and keeps the keys that have a request in flight (lock).
 */
public abstract class BaseRepository<K, V> {

    private final Set<K> mLocked = new HashSet<>();

    public abstract boolean exists(K key);

    public abstract V get(K key);

    public abstract void put(V item);

    /**
     * Asks the server for one item. A null listener may be skipped while the key is locked.
     */
    public abstract void update(CacheItemListener<V> listener, K key);

    public abstract void update(CacheListListener listener, Collection<K> keys);

    /**
     * Background refresh, skipped while the key is locked.
     */
    public void update(K key) {
        update((CacheItemListener<V>) null, key);
    }

    public void save(List<V> items) {
        if (items != null) {
            for (V item : items) {
                put(item);
            }
        }
    }

    public synchronized void lock(K key) {
        mLocked.add(key);
    }

    public synchronized void unLock(K key) {
        mLocked.remove(key);
    }

    public synchronized boolean isLocked(K key) {
        return mLocked.contains(key);
    }

    /**
     * Fetches the item in the background only when it is not stored yet.
     */
    public void check(K key) {
        if (key != null && !exists(key)) {
            update(key);
        }
    }

    /**
     * A stored item goes to the listener at once; otherwise it is fetched and the listener gets
     * the result, or null on failure.
     */
    public void check(CacheItemListener<V> listener, K key) {
        if (exists(key)) {
            listener.onItemUpdated(get(key));
        } else {
            update(listener, key);
        }
    }

    /**
     * Fetches the keys not stored yet in one request. When all are stored, nothing is sent and the
     * listener is told success at once.
     */
    public void checkList(CacheListListener listener, List<K> keys) {
        Set<K> missing = new LinkedHashSet<>();
        if (keys != null) {
            for (K key : keys) {
                if (key != null && !exists(key)) {
                    missing.add(key);
                }
            }
        }
        if (!missing.isEmpty()) {
            update(listener, missing);
        } else if (listener != null) {
            listener.onListUpdated(true);
        }
    }

    @SafeVarargs
    public final void checkList(CacheListListener listener, K... keys) {
        checkList(listener, Arrays.asList(keys));
    }

    /**
     * Same as checkList(listener, keys), with the keys read from the items by getter.
     */
    public <T> void checkList(CacheListListener listener, List<T> items, Function<T, K> getter) {
        checkList(listener, toKeys(items, getter));
    }

    public <T> void checkList(List<T> items, Function<T, K> getter) {
        checkList(null, toKeys(items, getter));
    }

    private static <T, K> List<K> toKeys(List<T> items, Function<T, K> getter) {
        List<K> keys = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (item != null) {
                    keys.add(getter.apply(item));
                }
            }
        }
        return keys;
    }
}
