package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend of an event card (content type 26): a game id and a web link; the whole extend may
 * also carry a Navigator "target".
 */
public class IMExtendE extends IMExtend {
	private static final long serialVersionUID = -5181316453017420912L;
	private int gameId;
	private String link;

	public IMExtendE() {
	}

	public IMExtendE(String extend) {
		super(extend);
	}

	public int getGameId() {
		return gameId;
	}

	public String getLink() {
		return link;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.gameId = json.optInt("gameId");
		this.link = json.optString("link");
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
	}
}
