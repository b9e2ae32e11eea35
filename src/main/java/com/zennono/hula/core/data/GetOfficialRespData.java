package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Official;

import org.json.JSONObject;

/**
 * An official account: {official}, being {oid, icon, name, title, content, params, extend,
 * state}.
 */
public class GetOfficialRespData extends BaseRespData {

    private Official mOfficial;

    /**
     * Null when the reply has no official.
     */
    public Official getOfficial() {
        return mOfficial;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject o = json.optJSONObject("official");
        if (o != null) {
            mOfficial = new Official();
            mOfficial.setOid(o.optString("oid"));
            mOfficial.setIcon(o.optString("icon"));
            mOfficial.setName(o.optString("name"));
            mOfficial.setTitle(o.optString("title"));
            mOfficial.setContent(o.optString("content"));
            mOfficial.setParams(o.optString("params"));
            mOfficial.setExtend(o.optString("extend"));
            mOfficial.setState(o.optInt("state"));
        }
    }

}
