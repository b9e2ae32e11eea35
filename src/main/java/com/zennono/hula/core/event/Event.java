package com.zennono.hula.core.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every EventBus event: an id that tells the kind of event, named extras and an optional
 * object. EventBus dispatches on the subclass, so subscribers switch on getId.
 */
public class Event {

    private int mId;
    private Object mObj;
    private final Map<String, Object> mExtras = new HashMap<>();

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Object getObj() {
        return mObj;
    }

    public void setObj(Object obj) {
        mObj = obj;
    }

    public void put(String key, int value) {
        mExtras.put(key, value);
    }

    public void put(String key, long value) {
        mExtras.put(key, value);
    }

    public void put(String key, boolean value) {
        mExtras.put(key, value);
    }

    public void put(String key, String value) {
        mExtras.put(key, value);
    }

    /**
     * A missing key or a value that is not a number gives 0. Numbers in strings are parsed, so a
     * uid put as text reads back as an int.
     */
    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        Object value = mExtras.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public boolean getBoolean(String key) {
        Object value = mExtras.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * A missing key gives null; any other value comes back as its text.
     */
    public String getString(String key) {
        Object value = mExtras.get(key);
        return value == null ? null : value.toString();
    }
}
