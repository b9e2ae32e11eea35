/*
 * Extends IMExtend with a did, a type and an optional image, reading them after the parent fields
 * in parse and writing did and type after the parent's in build. The image is only parsed: build
 * does not write it and there is no setter for it.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.MediaInfo;

import org.json.JSONObject;

public class IMExtendD extends IMExtend {
	private static final long serialVersionUID = 642629752208282867L;
	private String did;
	private int type;
	private MediaInfo imageInfo;
	
	public IMExtendD(String extend) {
		super(extend);
	}
	
	public String getDid() {
		return did;
	}
	
	public void setDid(String did) {
		this.did = did;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public MediaInfo getImageInfo() {
		return imageInfo;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.did = json.optString("did");
		this.type = json.optInt("type");
		JSONObject mediaInfoObj = json.optJSONObject("image");
		// A missing or non-object image leaves imageInfo null.
		if (mediaInfoObj != null) {
			imageInfo = new MediaInfo(mediaInfoObj);
		}
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
		putString(json, "did", this.did);
		putInt(json, "type", this.type);
	}
}
