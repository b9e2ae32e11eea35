package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Dynamic;

import org.json.JSONObject;

/**
 * One dynamic; the params are the Dynamic JSON itself, as for GetGamePostsRespData.
 */
public class GetDynamicRespData extends BaseRespData {

    private Dynamic mDynamic;

    /**
     * Null when the params are empty or unparsable.
     */
    public Dynamic getDynamic() {
        return mDynamic;
    }

    @Override
    protected void onParse(JSONObject json) {
        mDynamic = new Dynamic(json).parseJson();
    }

}
