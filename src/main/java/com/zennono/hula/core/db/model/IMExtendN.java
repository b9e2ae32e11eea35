package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend of a name card (content type 11).
 */
public class IMExtendN extends IMExtend {
	private static final long serialVersionUID = -8824611090813394290L;
	private int uid;
	private String name, icon;

	public IMExtendN() {
	}

	public IMExtendN(String extend) {
		super(extend);
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.uid = json.optInt("uid");
		this.name = json.optString("name");
		this.icon = json.optString("icon");
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
		putInt(json, "uid", uid);
		putString(json, "name", name);
		putString(json, "icon", icon);
	}
}
