package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A game room the user is playing in: {gameId}.
 */
public class RoomInfoData {

    private int mGameId;

    public RoomInfoData(JSONObject json) {
        mGameId = json.optInt("gameId");
    }

    public int getGameId() {
        return mGameId;
    }

}
