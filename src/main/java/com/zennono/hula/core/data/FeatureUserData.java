package com.zennono.hula.core.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A suggested user: {uid, game}, game being the ids of the games the user likes.
 */
public class FeatureUserData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int   mUid;
    private int[] mGame;

    public FeatureUserData(JSONObject json) {
        mUid = json.optInt("uid");
        JSONArray game = json.optJSONArray("game");
        if (game != null) {
            mGame = new int[game.length()];
            for (int i = 0; i < mGame.length; i++) {
                mGame[i] = game.optInt(i);
            }
        }
    }

    public int getUid() {
        return mUid;
    }

    /**
     * Null when the user named no game.
     */
    public int[] getGame() {
        return mGame;
    }

}
