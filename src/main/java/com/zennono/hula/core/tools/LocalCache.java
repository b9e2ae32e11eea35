package com.zennono.hula.core.tools;

import com.zennono.hula.core.cache.DiskManager;
import com.zennono.hula.core.db.model.MFile;

/**
 * Remembers the local file of each uploaded or downloaded server key, so a picture, voice clip or
 * video this device already has is not fetched again. Returns null for an unknown key.
 */
public class LocalCache {

    private static final String PREFIX = "file_";

    public static void save(MFile file) {
        if (file != null && file.getTaskId() != null) {
            DiskManager.put(PREFIX + file.getTaskId(), file.getFilePath());
        }
    }

    public static String image(String key) {
        return get(key);
    }

    public static String audio(String key) {
        return get(key);
    }

    public static String video(String key) {
        return get(key);
    }

    private static String get(String key) {
        return key == null ? null : DiskManager.get(PREFIX + key);
    }
}
