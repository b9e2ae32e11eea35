package com.zennono.hula.discover.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Unsent comment drafts by dynamic id, for as long as the app runs.
 */
public class DMMemory {

    private static final Map<String, String> sComments = new HashMap<>();

    public static void clear() {
        sComments.clear();
    }

    /** Null when there is no draft. */
    public static String getComment(String dynamicId) {
        return sComments.get(dynamicId);
    }

    public static void setComment(String dynamicId, String text) {
        sComments.put(dynamicId, text);
    }

    public static void removeComment(String dynamicId) {
        sComments.remove(dynamicId);
    }
}
