package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One album picture: {did, url}, the dynamic it belongs to and the image key.
 */
public class AlbumData {

    private String mDid;
    private String mUrl;

    public AlbumData() {
    }

    public AlbumData(JSONObject json) {
        mDid = json.optString("did");
        mUrl = json.optString("url");
    }

    public String getDid() {
        return mDid;
    }

    public void setDid(String did) {
        this.mDid = did;
    }

    public String getUrl() {
        return mUrl;
    }

}
