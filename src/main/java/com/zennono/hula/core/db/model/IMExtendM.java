package com.zennono.hula.core.db.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extend of a media message (content types 2 to 5): audio length, video duration, image size
 * and whether the original image was sent.
 */
public class IMExtendM extends IMExtend {
	private static final long serialVersionUID = 4967380217830262251L;
	private long audioTime, duration;
	private int imageWidth, imageHeight;
	private boolean artwork;

	public IMExtendM() {
	}

	public IMExtendM(String extend) {
		super(extend);
	}

	public long getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(long audioTime) {
		this.audioTime = audioTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setArtwork(boolean artwork) {
		this.artwork = artwork;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		this.audioTime = json.optLong("audioTime");
		this.duration = json.optLong("duration");
		this.imageWidth = json.optInt("width");
		this.imageHeight = json.optInt("height");
	}

	@Override
	protected void build(JSONObject json) {
		super.build(json);
		putInt(json, "width", imageWidth);
		putInt(json, "height", imageHeight);
		try {
			json.put("audioTime", audioTime);
			json.put("duration", duration);
			json.put("artwork", artwork);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
