/*
 * Parses an extend JSON object into an icon, a version and a string map built from the same
 * object, which getCover looks up by key with a fallback to the en entry; build adds no fields.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

public class GameIcon extends Extend {
	private static final long serialVersionUID = -796894738781710737L;
	private String icon;
	private int version;
	private Map<String, String> cover;

	public GameIcon(String extend) {
		super(extend);
	}

	public String getCover(String key) {
		// Returns null before parse has set the map, or when neither the key nor en has an entry.
		if (cover != null) {
			String result = cover.get(key);
			// fall back to the English cover
			return result == null ? cover.get("en") : result;
		}
		return null;
	}

	public String getIcon() {
		return icon;
	}

	public int getVersion() {
		return version;
	}

	@Override
	protected void parse(JSONObject json) {
		this.version = json.optInt("version");
		this.icon = json.optString("icon");
		this.cover = JsonUtils.toMap(json);
	}

	@Override
	protected void build(JSONObject json) {
	}
}
