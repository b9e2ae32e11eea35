package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend of a group invitation (content type 10): the group, its icon and the inviting uid.
 */
public class IMExtendI extends IMExtend {
	private static final long serialVersionUID = -3925402606617389012L;
	private String groupId, icon;
	private int uid;

	public IMExtendI() {
	}

	public IMExtendI(String extend) {
		super(extend);
	}

	public String getGroupId() {
		return groupId;
	}

	public String getIcon() {
		return icon;
	}

	public int getUid() {
		return uid;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.groupId = json.optString("groupId");
		this.icon = json.optString("icon");
		this.uid = json.optInt("uid");
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
	}
}
