package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;

import org.json.JSONObject;

/**
 * Params of an IMContent event: the user, group name, icon and hits it refers to.
 */
public class IMParams extends Extend {
	private static final long serialVersionUID = -6420843317795410247L;
	private int uid, hits;
	private String name, icon;

	public IMParams(String extend) {
		super(extend);
	}

	public IMParams(JSONObject json) {
		super(json.toString());
	}

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getHits() {
		return hits;
	}

	@Override
	protected void parse(JSONObject json) {
		this.uid = json.optInt("uid");
		this.name = json.optString("name");
		this.icon = json.optString("icon");
		this.hits = json.optInt("hits");
	}

	@Override
	protected void build(JSONObject json) {
		putInt(json, "uid", uid);
		putString(json, "name", name);
		putString(json, "icon", icon);
		putInt(json, "hits", hits);
	}
}
