package com.zennono.hula.core.db.model;

/**
 * Member of a group chat with the alias used in that group.
 */
public class ChatMember {
	private int mid;
	private String alias;

	public ChatMember() {
	}

	public ChatMember(int mid) {
		this.mid = mid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
