package com.zennono.hula.core.bean;

import com.zennono.hula.core.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text kept beside a message or record (its "extend"). The text is parsed into the fields of
 * the subclass by parse() and written back from them by buildJson().
 */
public abstract class Extend implements Serializable {
	private static final long serialVersionUID = 3290385185043716187L;
	private String extend;
	private boolean parsed;

	public Extend() {
	}

	/**
	 * Keeps the text and parses it at once.
	 */
	public Extend(String extend) {
		setExtend(extend);
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		setExtend(extend, true);
	}

	/**
	 * @param parse false keeps the text unparsed until parseExtend() is called
	 */
	public void setExtend(String extend, boolean parse) {
		this.extend = extend;
		this.parsed = false;
		if (parse) {
			parseExtend();
		}
	}

	public boolean isParsed() {
		return parsed;
	}

	/**
	 * Text that is not a JSON object leaves the fields as they are.
	 */
	public void parseExtend() {
		parsed = true;
		JSONObject json = JsonUtils.toJsonObj(extend);
		if (json != null) {
			parse(json);
		}
	}

	/**
	 * Writes the fields into a new JSON object.
	 */
	public JSONObject buildObj() {
		JSONObject json = new JSONObject();
		build(json);
		return json;
	}

	/**
	 * Rebuilds the text from the fields and returns it.
	 */
	public String buildJson() {
		extend = buildObj().toString();
		return extend;
	}

	protected void putInt(JSONObject json, String key, int value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null value is left out.
	 */
	protected void putString(JSONObject json, String key, String value) {
		try {
			json.putOpt(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected abstract void parse(JSONObject json);

	protected abstract void build(JSONObject json);
}
