package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A user's record in one game: {details}, the list of stats.
 */
public class UserGameData {

    private List<GameData> mDetails;

    public UserGameData(JSONObject json) {
        mDetails = BaseRespData.toList(json.optJSONArray("details"), GameData::new);
    }

    public List<GameData> getDetails() {
        return mDetails;
    }

}
