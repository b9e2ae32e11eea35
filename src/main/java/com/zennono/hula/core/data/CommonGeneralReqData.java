/*
 * Builds a JSON request body one field at a time and serializes it in getParams.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonGeneralReqData extends GeneralReqData {

    private JSONObject json;

    @Deprecated
    public CommonGeneralReqData() {
        super();
        json = new JSONObject();
    }

    public static CommonGeneralReqData newInstance() {
        return new CommonGeneralReqData();
    }

    public void setObj(JSONObject json) {
        this.json = json;
    }

    /**
     * Zero is treated as unset and left out, so a field whose real value is 0 is never sent;
     * putLong, putFloat and putDouble follow the same rule.
     */
    public void putInt(String k, Integer v) {
        if (v != 0) {
            put(k, v);
        }
    }

    public void putLong(String k, Long v) {
        if (v != 0) {
            put(k, v);
        }
    }

    public void putFloat(String k, Float v) {
        if (v != 0) {
            put(k, v);
        }
    }

    public void putDouble(String k, Double v) {
        if (v != 0) {
            put(k, v);
        }
    }

    /**
     * Null and empty strings are skipped.
     */
    public void putString(String k, String v) {
        if (v != null && v.length() > 0) {
            put(k, v);
        }
    }

    /**
     * Null keys or values are ignored; a value org.json rejects, such as a NaN double, is printed
     * and dropped.
     */
    public void put(String k, Object v) {
        if (k != null && v != null) {
            try {
                json.putOpt(k, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public void putList(String k, List v) {
        if (v != null) {
            if (v.size() > 0) {
                put(k, JsonUtils.toJsonArr(v));
            }
        }
    }

    @Override
    public String getParams() {
        return json == null ? "" : json.toString();
    }

}
