package com.zennono.hula.core.data;

import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply: its code and the params JSON. Subclasses read their fields from the params
 * object in onParse, or override onSetParams to read the raw text.
 */
public class BaseRespData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int     mCode;
    private boolean mResponse;
    private String  mParams;

    /**
     * Builds one list entry from its JSON object.
     */
    protected interface Parser<T> {
        T parse(JSONObject json);
    }

    /**
     * Only 1000 counts; login (1111) and register (1110) are checked by code.
     */
    public boolean isSuccess() {
        return mCode == HttpConst.Code.SUCCESS;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public String getDesc() {
        return HttpConst.getCodeDesc(mCode);
    }

    /**
     * False when no reply frame arrived (network or parse failure).
     */
    public boolean isResponse() {
        return mResponse;
    }

    public void setResponse(boolean response) {
        this.mResponse = response;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        this.mParams = params;
        onSetParams(params);
    }

    /**
     * Empty or unparsable params leave every field at its default.
     */
    public void onSetParams(String params) {
        JSONObject json = JsonUtils.toJsonObj(params);
        if (json != null) {
            onParse(json);
        }
    }

    protected void onParse(JSONObject json) {
    }

    /**
     * The whole reply as JSON, {"code": c, "params": p}, for the game scripts.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", mCode);
            json.putOpt("params", mParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Null when the array is missing; entries that are not objects are skipped.
     */
    protected static <T> List<T> toList(JSONArray array, Parser<T> parser) {
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject jo = array.optJSONObject(i);
            if (jo != null) {
                list.add(parser.parse(jo));
            }
        }
        return list;
    }

    /**
     * Null when the array is missing; an entry that is not a number gives 0.
     */
    protected static List<Integer> toIntList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0, size = array.length(); i < size; i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

}
