package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend of a gift message (content type 17): int0 the receiver uid, int1 the gift id, int2
 * the count. System notices use int0 1 for a quest with id int1.
 */
public class IMExtendA extends IMExtend {
	private static final long serialVersionUID = -2218513097016599373L;
	private int int0, int1, int2;

	public IMExtendA() {
	}

	public IMExtendA(String extend) {
		super(extend);
	}

	public int getInt0() {
		return int0;
	}

	public void setInt0(int int0) {
		this.int0 = int0;
	}

	public int getInt1() {
		return int1;
	}

	public void setInt1(int int1) {
		this.int1 = int1;
	}

	public int getInt2() {
		return int2;
	}

	public void setInt2(int int2) {
		this.int2 = int2;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.int0 = json.optInt("int0");
		this.int1 = json.optInt("int1");
		this.int2 = json.optInt("int2");
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
		putInt(json, "int0", int0);
		putInt(json, "int1", int1);
		putInt(json, "int2", int2);
	}
}
