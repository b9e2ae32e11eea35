/*
 * Models a dynamic read from a JSON object or its string form. After construction the imageList
 * and interact fields still hold raw JSON text; parseJson() must be called to fill the images
 * list, isLike and the comment, like, forward, flower and visit counters from them. toString()
 * writes the fields back as JSON and, when images are present, regenerates imageList from them, so
 * images set through setImages flow back into the raw text.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dynamic extends DBModel {
	private static final long serialVersionUID = -7367327498949670209L;
	public static final int TYPE_DYNAMIC = 1;
	public static final int TYPE_TOPIC = 2;
	public static final int SUBCLASS_DYNAMIC = 0;
	public static final int SUBCLASS_GAME = 1;
	public static final int SUBCLASS_ROOM = 2;
	public static final int SUBCLASS_URL = 3;
	public static final int SUBCLASS_ADVERTISING = 4;
	public static final int NEW_TOPIC = 1, HOT_TOPIC = 2;
	/**
	 * imageList and interact hold raw JSON text; images and the counters below are derived from
	 * them only by parseJson().
	 */
	private String did, tid, content, summary, code, imageList, interact;
	private int owner, type, subclass, permission;
	private String title;
	/**
	 * These stay at 0, and isLike at false, until parseJson() reads an interact object.
	 */
	private long comment, like, forward, flower, visit;
	private double time;
	private boolean isLike, hideLabel, details;
	private ArrayList<MediaInfo> images;
	private DyExtend extend;

	public Dynamic() {
	}

	public Dynamic(String dynamic) {
		this(JsonUtils.toJsonObj(dynamic));
	}

	public Dynamic(JSONObject json) {
		// A null object leaves every field at its default instead of throwing.
		if (json == null)
			return;
		setDid(json.optString("did"));
		setTid(json.optString("tid"));
		setOwner(json.optInt("owner"));
		setPermission(json.optInt("permission"));
		setType(json.optInt("type"));
		setSubclass(json.optInt("subclass"));
		setTitle(json.optString("title"));
		setContent(json.optString("content"));
		setSummary(json.optString("summary"));
		setImageList(json.optString("imageList"));
		// optDouble yields NaN when time is missing or not a number; toString() skips such a
		// value.
		setTime(json.optDouble("time"));
		setInteract(JsonUtils.parseString(json, "interact"));
		// optString gives an empty string for a missing extend, which setExtend ignores.
		setExtend(json.optString("extend"));
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	public int getSubclass() {
		return subclass;
	}

	public void setSubclass(int subclass) {
		this.subclass = subclass;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setInteract(String interact) {
		this.interact = interact;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public long getComment() {
		return comment;
	}

	public void setComment(long comment) {
		this.comment = comment;
	}

	public long getLike() {
		return like;
	}

	public void setLike(long like) {
		this.like = like;
	}

	public long getForward() {
		return forward;
	}

	public void setForward(long forward) {
		this.forward = forward;
	}

	public long getFlower() {
		return flower;
	}

	public void setFlower(long flower) {
		this.flower = flower;
	}

	public long getVisit() {
		return visit;
	}

	public void setVisit(long visit) {
		this.visit = visit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isHideLabel() {
		return hideLabel;
	}

	public void setHideLabel(boolean hideLabel) {
		this.hideLabel = hideLabel;
	}

	public boolean isDetails() {
		return details;
	}

	public void setDetails(boolean details) {
		this.details = details;
	}

	public String getExtend() {
		return extend != null ? extend.getExtend() : null;
	}

	public void setExtend(String extend) {
		// Null or empty text is skipped, so any DyExtend set earlier is kept rather than cleared.
		if (!StringUtils.isEmpty(extend)) {
			this.extend = new DyExtend(extend);
		}
	}

	public DyExtend getDyExtend() {
		return extend;
	}

	public void setDyExtend(DyExtend extend) {
		this.extend = extend;
	}

	public ArrayList<MediaInfo> getImages() {
		return images;
	}

	public String getImageList() {
		return imageList;
	}

	public int getImageCount() {
		// Counts only parsed images, so it is 0 before parseJson() even when imageList is set.
		return images == null ? 0 : images.size();
	}

	public void setImages(ArrayList<MediaInfo> images) {
		this.images = images;
	}

	public void setImageList(String imageList) {
		this.imageList = imageList;
	}

	public Dynamic parseJson() {
		if (!StringUtils.isEmpty(this.imageList)) {
			// Each call that finds a valid array replaces the images list rather than appending to
			// it; entries that are not objects reach MediaInfo as null from optJSONObject.
			JSONArray JSArray = JsonUtils.toJsonArr(this.imageList);
			if (JSArray != null) {
				this.images = new ArrayList<MediaInfo>();
				for (int i = 0, len = JSArray.length(); i < len; i++) {
					JSONObject JSObject = JSArray.optJSONObject(i);
					this.images.add(new MediaInfo(JSObject));
				}
			}
		}

		if (!StringUtils.isEmpty(this.interact)) {
			JSONObject JSObject = JsonUtils.toJsonObj(this.interact);
			if (JSObject != null) {
				// Missing keys become 0 or false; visit is read from the views key.
				isLike = JSObject.optBoolean("isLike");
				comment = JSObject.optInt("comment");
				like = JSObject.optInt("like");
				forward = JSObject.optInt("forward");
				flower = JSObject.optInt("flower");
				visit = JSObject.optInt("views");
			}
		}

		// Returns this so construction and parsing can be chained.
		return this;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// Null strings such as an unset code or title are left out, while the int fields are
			// always written, including 0; interact and its counters are not written at all.
			json.putOpt("code", code);
			json.putOpt("did", did);
			json.putOpt("tid", tid);
			json.putOpt("type", type);
			json.putOpt("subclass", subclass);
			json.putOpt("owner", owner);
			json.putOpt("title", title);
			json.putOpt("content", content);
			json.putOpt("summary", summary);
			// JSONObject rejects NaN and infinite numbers with a JSONException, which would skip
			// every field after this one, so only finite times are put.
			if (!Double.isNaN(time) && !Double.isInfinite(time))
				json.putOpt("time", time);
			json.putOpt("permission", permission);
			json.putOpt("extend", getExtend());
			if (images != null && !images.isEmpty()) {
				JSONArray array = new JSONArray();
				for (MediaInfo mi : images) {
					JSONObject obj = new JSONObject();
					mi.buildJson(obj);
					array.put(obj);
				}
				// Keeps the raw text in step with images; a null or empty images list leaves the
				// previous imageList unchanged and omits the key.
				imageList = array.toString();
				json.putOpt("imageList", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
