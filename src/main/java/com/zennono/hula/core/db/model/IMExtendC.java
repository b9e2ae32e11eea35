package com.zennono.hula.core.db.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extend of a call record (content type 25): call type, end code and call time in ms.
 */
public class IMExtendC extends IMExtend {
	private static final long serialVersionUID = 8409342281290581234L;
	private int type, code;
	private long time;

	public IMExtendC() {
	}

	public IMExtendC(String extend) {
		super(extend);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.type = json.optInt("type");
		this.code = json.optInt("code");
		this.time = json.optLong("time");
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
		putInt(json, "type", type);
		putInt(json, "code", code);
		try {
			json.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
