package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A page of likes: {did, lastFlag, list}, read by LikeListData.
 */
public class GetLikeRespData extends BaseRespData {

    private LikeListData mData;

    /**
     * Null when the params are empty or unparsable.
     */
    public LikeListData getData() {
        return mData;
    }

    @Override
    protected void onParse(JSONObject json) {
        mData = new LikeListData().parse(json);
    }

}
