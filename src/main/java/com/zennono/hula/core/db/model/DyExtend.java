package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.bean.Extend;

import org.json.JSONObject;

/**
 * Extend of a dynamic: the post it was shared from (source) or the game, room or page it
 * points at (extraId, origin title, url and text).
 */
public class DyExtend extends Extend {
	private static final long serialVersionUID = -1203394071652383113L;
	private int sourceOwner;
	private String sourceID, source, extraId, originTitle, originUrl, original;

	public DyExtend() {
	}

	public DyExtend(String extend) {
		super(extend);
	}

	public int getSourceOwner() {
		return sourceOwner;
	}

	public void setSourceOwner(int sourceOwner) {
		this.sourceOwner = sourceOwner;
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getExtraId() {
		return extraId;
	}

	public void setExtraId(String extraId) {
		this.extraId = extraId;
	}

	public String getOriginTitle() {
		return originTitle;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public String getOriginal() {
		return original;
	}

	/**
	 * True when the dynamic was shared from another post.
	 */
	public boolean fromSource() {
		return !StringUtils.isEmpty(sourceID);
	}

	/**
	 * Takes over the set fields of another extend; a null one changes nothing.
	 */
	public void copy(DyExtend other) {
		if (other == null) {
			return;
		}
		if (other.fromSource()) {
			sourceOwner = other.sourceOwner;
			sourceID = other.sourceID;
			source = other.source;
		}
		if (!StringUtils.isEmpty(other.extraId)) {
			extraId = other.extraId;
		}
		if (!StringUtils.isEmpty(other.originTitle)) {
			originTitle = other.originTitle;
		}
		if (!StringUtils.isEmpty(other.originUrl)) {
			originUrl = other.originUrl;
		}
		if (!StringUtils.isEmpty(other.original)) {
			original = other.original;
		}
	}

	@Override
	protected void parse(JSONObject json) {
		this.sourceOwner = json.optInt("sourceOwner");
		this.sourceID = json.optString("sourceId");
		this.source = json.optString("source");
		this.extraId = json.optString("extraId");
		this.originTitle = json.optString("originTitle");
		this.originUrl = json.optString("originUrl");
		this.original = json.optString("original");
	}

	@Override
	protected void build(JSONObject json) {
		putInt(json, "sourceOwner", sourceOwner);
		putString(json, "sourceId", sourceID);
		putString(json, "source", source);
		putString(json, "extraId", extraId);
		putString(json, "originTitle", originTitle);
		putString(json, "originUrl", originUrl);
		putString(json, "original", original);
	}
}
