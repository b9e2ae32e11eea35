package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

/**
 * Shop or gift item. icon, price and extend hold JSON: icon by variant ("icon1"...),
 * price as {"type": currency, "count": unit price}, extend with "hits" and "animation".
 */
public class Item {
	private int iid, type, subclass, sort;
	private String name, icon, price, count, promotion, condition, description, extend;

	public int getIid() {
		return iid;
	}

	public void setIid(int iid) {
		this.iid = iid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubclass() {
		return subclass;
	}

	public void setSubclass(int subclass) {
		this.subclass = subclass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Icon URL of one variant, or null.
	 */
	public String getIcon(String key) {
		return JsonUtils.getString(icon, key);
	}

	public String getExtend(String key) {
		return JsonUtils.getString(extend, key);
	}

	/**
	 * Charm points one piece gives the receiver.
	 */
	public int getHits() {
		return JsonUtils.getInt(extend, "hits");
	}
}
