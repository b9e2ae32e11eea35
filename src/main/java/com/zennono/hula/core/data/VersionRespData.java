package com.zennono.hula.core.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Version check reply: {result, client, config, version}. result tells that a newer version
 * exists; client and config are the app's remote configuration.
 */
public class VersionRespData extends ResultRespData {

    private JSONObject  mClient;
    private JSONArray   mConfig;
    private VersionData mVersion;

    public JSONObject getClient() {
        return mClient;
    }

    public JSONArray getConfig() {
        return mConfig;
    }

    /**
     * Null when the reply has no version object.
     */
    public VersionData getVersion() {
        return mVersion;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mClient = json.optJSONObject("client");
        mConfig = json.optJSONArray("config");
        JSONObject version = json.optJSONObject("version");
        if (version != null) {
            mVersion = new VersionData(version.toString());
        }
    }

}
