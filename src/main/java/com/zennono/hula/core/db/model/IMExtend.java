package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extend of an IM message. Every kind carries the uids it mentions ("at") and the sender's
 * alias in a group; the subclasses add the fields of their content type.
 */
public class IMExtend extends Extend {
	private static final long serialVersionUID = -3407795470361452275L;
	private int[] atList;
	private String alias;

	public IMExtend() {
	}

	public IMExtend(String extend) {
		super(extend);
	}

	public int[] getAtList() {
		return atList;
	}

	public void setAtList(int[] atList) {
		this.atList = atList;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	protected void parse(JSONObject json) {
		JSONArray array = json.optJSONArray("at");
		if (array != null) {
			atList = new int[array.length()];
			for (int i = 0; i < atList.length; i++) {
				atList[i] = array.optInt(i);
			}
		}
		alias = json.optString("alias", null);
	}

	@Override
	protected void build(JSONObject json) {
		try {
			if (atList != null) {
				JSONArray array = new JSONArray();
				for (int uid : atList) {
					array.put(uid);
				}
				json.put("at", array);
			}
			json.putOpt("alias", alias);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
