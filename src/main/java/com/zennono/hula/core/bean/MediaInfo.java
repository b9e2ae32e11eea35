package com.zennono.hula.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One picture (type 1) or video (type 2): url is the server key of the picture or video cover,
 * source the server key of the video, file the local path.
 */
public class MediaInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String url;
    private String file;
    private String source;
    private int width;
    private int height;
    private long duration;

    public MediaInfo() {
    }

    public MediaInfo(JSONObject object) {
        if (object != null) {
            type = object.optInt("type");
            url = object.optString("url", null);
            source = object.optString("source", null);
            width = object.optInt("width");
            height = object.optInt("height");
            duration = object.optLong("duration");
        }
    }

    /**
     * Writes the server fields into json; the local file path stays out.
     */
    public void buildJson(JSONObject json) {
        try {
            json.put("type", type);
            json.putOpt("url", url);
            json.putOpt("source", source);
            json.put("width", width);
            json.put("height", height);
            json.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
