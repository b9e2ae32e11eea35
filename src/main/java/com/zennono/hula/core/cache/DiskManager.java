/*
 * Static front for one DiskCache instance that stores strings by key. init must succeed before
 * anything else has effect: until then contains returns false, get returns null, and put and
 * delete do nothing. Exceptions are printed and swallowed, so callers cannot tell a failure from a
 * missing entry.
 */
package com.zennono.hula.core.cache;

import java.io.File;
import java.io.IOException;

public class DiskManager {

    private static DiskCache mCache = null;

    /**
     * If open throws, the assignment is skipped and the previous cache, or null, stays in place.
     */
    public static synchronized void init(File dir, long size) {
        try {
            mCache = DiskCache.open(dir, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean contains(String key) {
        if (mCache != null) {
            try {
                return mCache.contains(key);
            } catch (IOException  e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void put(String key, String value) {
        if (mCache != null) {
            try {
                // A null value is written as an empty string; UserRepository treats an empty
                // string as no entry.
                mCache.put(key, value == null ? "" : value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the cache is not initialized or an IOException occurs.
     */
    public static String get(String key) {
        if (mCache != null) {
            try {
                return mCache.getString(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void delete(String key) {
        if (mCache != null) {
            try {
                mCache.delete(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
