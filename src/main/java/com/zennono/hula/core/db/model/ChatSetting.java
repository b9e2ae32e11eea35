package com.zennono.hula.core.db.model;

/**
 * Settings of one chat that are saved together: alias, mute (dnd) and keep.
 */
public class ChatSetting {
	private String alias;
	private int mute;
	private boolean keep;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getMute() {
		return mute;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public boolean isKeep() {
		return keep;
	}

	public void setKeep(boolean keep) {
		this.keep = keep;
	}
}
