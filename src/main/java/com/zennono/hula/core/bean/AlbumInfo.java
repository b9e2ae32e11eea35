package com.zennono.hula.core.bean;

/**
 * One page of the album: a picture of the dynamic did. index is the dynamic's position in the
 * list, start the page of that dynamic's first picture.
 */
public class AlbumInfo {

    private String did;
    private int index;
    private int start;
    private int permission;
    private MediaInfo mediaInfo;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
