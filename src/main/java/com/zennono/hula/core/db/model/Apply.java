package com.zennono.hula.core.db.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend application from the user fid. time is in epoch seconds.
 */
public class Apply {
	private int fid, state;
	private String content;
	private boolean read;
	private double time;

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	/**
	 * JSON text of uid, time and content; null fields are left out.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("uid", fid);
			json.putOpt("time", time);
			json.putOpt("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
