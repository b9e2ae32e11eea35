package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A user's record in one game: {data}, read by UserGameData.
 */
public class GetUserGameByIdRespData extends BaseRespData {

    private UserGameData mData;

    /**
     * Null when the reply has no data.
     */
    public UserGameData getData() {
        return mData;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            mData = new UserGameData(data);
        }
    }

}
