package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

/**
 * Banner of the lobby and discover pages. extend is JSON that may hold a topic "tid" or a "url".
 */
public class Banner {
	private int adId, sort, state;
	private String icon, name, details, extend;

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	/**
	 * Topic id from the extend JSON, or null when it has none.
	 */
	public String getTid() {
		return JsonUtils.getString(extend, "tid");
	}
}
