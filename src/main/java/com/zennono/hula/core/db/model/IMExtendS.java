package com.zennono.hula.core.db.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extend of a shared game or voice room (content type 6).
 */
public class IMExtendS extends IMExtend {
	private static final long serialVersionUID = 1460391848283517702L;
	private int gameId, roomId;
	private String desc, link, extra;
	private boolean fighting;

	public IMExtendS() {
	}

	public IMExtendS(String extend) {
		super(extend);
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setFighting(boolean fighting) {
		this.fighting = fighting;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.gameId = json.optInt("gameId");
		this.roomId = json.optInt("roomId");
		this.desc = json.optString("desc");
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
		putInt(json, "gameId", gameId);
		putInt(json, "roomId", roomId);
		putString(json, "desc", desc);
		putString(json, "link", link);
		putString(json, "extra", extra);
		try {
			json.put("fighting", fighting);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
