package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

/**
 * Game of the lobby. icon holds the GameIcon JSON; extend holds per-language values.
 */
public class Game {
	private int gameId, state, type;
	private String name, icon, details, params, extend;
	private GameIcon gameIcon;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	/**
	 * Parsed icon, or null when no icon was set.
	 */
	public GameIcon getIcon() {
		return gameIcon;
	}

	/**
	 * The icon JSON as stored.
	 */
	public String getGameIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
		this.gameIcon = icon == null ? null : new GameIcon(icon);
	}

	/**
	 * Value of key in the extend JSON, or null.
	 */
	public String getExtend(String key) {
		return JsonUtils.getString(extend, key);
	}
}
