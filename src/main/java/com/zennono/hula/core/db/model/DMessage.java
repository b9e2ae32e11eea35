/*
 * Holds a dynamic comment message as a database model, built either from an IM message by of() or
 * field by field through the setters, and written out as JSON by toString(). The extend text is
 * kept parsed as a DMExtend and returned as text by getExtend().
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DMessage extends DBModel {
	private static final long serialVersionUID = -4945220174558871000L;
	private String mid, did, content;
	private int dynamicType, from, type;
	private boolean read;
	private long time;
	
	private DMExtend extend;// store dynamic info

	/**
	 * create a new dynamic comment message from an im message.
	 * @param message the source im message
	 * @return the new unread message
	 */
	public static DMessage of(IMMessage message) {
		DMessage dm = new DMessage();
		dm.setMid(message.getMoid());
		dm.setContent(message.getContent());
		dm.setExtend(message.getExtend());
		dm.setFrom(message.getFrom());
		dm.setType(message.getContentType());
		// A message made here always starts unread.
		dm.setRead(false);
		dm.setTime(message.getTime());
		// The did and dynamic type come only from an IMExtendD view of the message's extend; when
		// that view is null they stay at null and 0.
		IMExtendD extendD = message.getIMExtend(IMExtendD.class);
		if (extendD != null) {
			dm.setDid(extendD.getDid());
			dm.setDynamicType(extendD.getType());
		}
		return dm;
	}
	
	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtend() {
		return extend != null ? extend.getExtend() : null;
	}

	public DMExtend getDMExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		// Null or empty text is skipped, so any DMExtend set earlier is kept rather than cleared.
		if (!StringUtils.isEmpty(extend)) {
			this.extend = new DMExtend(extend);
		}
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getDynamicType() {
		return dynamicType;
	}

	public void setDynamicType(int dynamicType) {
		this.dynamicType = dynamicType;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// putOpt leaves out null values, so mid, content and extend are omitted when unset;
			// did and dynamicType are never written here.
			json.putOpt("mid", mid);
			json.putOpt("from", from);
			json.putOpt("type", type);
			json.putOpt("read", read);
			json.putOpt("content", content);
			json.putOpt("extend", getExtend());
			json.putOpt("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
