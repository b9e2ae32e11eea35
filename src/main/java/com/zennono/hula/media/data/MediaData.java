package com.zennono.hula.media.data;

/**
 * One file of the device's media store.
 */
public class MediaData {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    private int type;
    /** The file path. */
    private String data;
    /** Seconds since 1970, as the media store keeps it. */
    private long addTime;
    /** Milliseconds, for video and audio. */
    private long duration;
    private int width;
    private int height;

    public MediaData(int type, String data, long addTime) {
        this.type = type;
        this.data = data;
        this.addTime = addTime;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
