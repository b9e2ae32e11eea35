package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;
import com.zennono.hula.core.bean.MediaInfo;

import org.json.JSONObject;

/**
 * Extend of a dynamic message: the comment id and the image of the dynamic.
 */
public class DMExtend extends Extend {
	private static final long serialVersionUID = 7720195313926093840L;
	private String cid;
	private MediaInfo imageInfo;

	public DMExtend(String extend) {
		super(extend);
	}

	public String getCid() {
		return cid;
	}

	public MediaInfo getImageInfo() {
		return imageInfo;
	}

	@Override
	protected void parse(JSONObject json) {
		this.cid = json.optString("cid");
		JSONObject image = json.optJSONObject("image");
		if (image != null) {
			imageInfo = new MediaInfo(image);
		}
	}

	/**
	 * Never built here: the text comes from the IM message as it is.
	 */
	@Override
	protected void build(JSONObject json) {
	}
}
