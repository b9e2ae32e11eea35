package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend of a system notice: the target page it opens and the game whose icon it shows.
 */
public class IMExtendA0 extends IMExtendA {
	private static final long serialVersionUID = 6573922780167310745L;
	private int target, gameId;

	public IMExtendA0() {
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getGameId() {
		return gameId;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.target = json.optInt("target");
		this.gameId = json.optInt("gameId");
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
		putInt(json, "target", target);
		putInt(json, "gameId", gameId);
	}
}
