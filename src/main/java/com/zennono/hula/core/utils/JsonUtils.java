package com.zennono.hula.core.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * org.json helpers that never throw: bad or missing input gives null (to*, get*) or an empty
 * value where the name says so (parseJsonObj, emptyArray).
 */
public class JsonUtils {

    public static JSONObject toJsonObj(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject toJsonObj(Map<String, String> map) {
        return map == null ? null : new JSONObject(map);
    }

    /**
     * Like toJsonObj, but bad text gives an empty object.
     */
    public static JSONObject parseJsonObj(String json) {
        JSONObject object = toJsonObj(json);
        return object != null ? object : new JSONObject();
    }

    public static JSONArray toJsonArr(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * nonNull: bad text gives an empty array instead of null.
     */
    public static JSONArray toJsonArr(String json, boolean nonNull) {
        JSONArray array = toJsonArr(json);
        return array == null && nonNull ? new JSONArray() : array;
    }

    public static JSONArray toJsonArr(int[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (int value : values) {
                array.put(value);
            }
        }
        return array;
    }

    public static JSONArray toJsonArr(Collection<?> list) {
        return list == null ? null : new JSONArray(list);
    }

    /**
     * Keys and values in turn: buildJson("uid", 42, "type", 1) gives {"uid":42,"type":1}. A null
     * value leaves its key out.
     */
    public static JSONObject buildJson(Object... keyValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(object, String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return object;
    }

    public static JSONArray buildArray(Object... values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    public static JSONArray emptyArray() {
        return new JSONArray();
    }

    public static void put(JSONObject object, String key, Object value) {
        try {
            object.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putInt(JSONObject object, String key, int value) {
        put(object, key, value);
    }

    public static void putDouble(JSONObject object, String key, double value) {
        put(object, key, value);
    }

    public static void putString(JSONObject object, String key, String value) {
        put(object, key, value);
    }

    public static JSONObject getJsonObj(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static String getString(JSONObject object, String key) {
        return object == null ? null : object.optString(key, null);
    }

    public static String getString(String json, String key) {
        return getString(toJsonObj(json), key);
    }

    public static int getInt(String json, String key) {
        return outInt(toJsonObj(json), key);
    }

    /**
     * The int under key (numbers in text are read too); 0 when missing.
     */
    public static int outInt(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key);
    }

    /**
     * The value under key as JSON text, whether it is a string, an object or an array.
     */
    public static String parseString(JSONObject object, String key) {
        Object value = object == null ? null : object.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public static int[] toIntArray(String json) {
        JSONArray array = toJsonArr(json);
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    public static List<String> toList(String json) {
        JSONArray array = toJsonArr(json);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The uids of a JSON array, as the call invitation carries them. */
    public static List<Integer> toList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    public static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        }
        return map;
    }

    public static String toString(List<?> list) {
        return list == null ? null : new JSONArray(list).toString();
    }
}
