package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend of a friend notice (content type 13): state 1 is an application from uid, state 2 an
 * accepted one with the remark to keep; time is in epoch seconds.
 */
public class IMExtendF extends IMExtend {
	private static final long serialVersionUID = 2770652519716405362L;
	private int uid, state;
	private double time;
	private String remark;

	public IMExtendF() {
	}

	public IMExtendF(String extend) {
		super(extend);
	}

	public int getUid() {
		return uid;
	}

	public int getState() {
		return state;
	}

	public double getTime() {
		return time;
	}

	public String getRemark() {
		return remark;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.uid = json.optInt("uid");
		this.state = json.optInt("state");
		this.time = json.optDouble("time");
		this.remark = json.optString("remark");
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
	}
}
