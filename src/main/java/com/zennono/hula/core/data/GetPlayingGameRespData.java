package com.zennono.hula.core.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game a user is playing: {gameId, roomId, map}. map holds the caller's open game rooms by
 * game id, {"gameId": RoomInfoData}.
 */
public class GetPlayingGameRespData extends BaseRespData {

    private int                        mGameId;
    private int                        mRoomId;
    private Map<Integer, RoomInfoData> mMap;

    public int getGameId() {
        return mGameId;
    }

    public int getRoomId() {
        return mRoomId;
    }

    /**
     * Null when the reply has no map.
     */
    public Map<Integer, RoomInfoData> getMap() {
        return mMap;
    }

    @Override
    protected void onParse(JSONObject json) {
        mGameId = json.optInt("gameId");
        mRoomId = json.optInt("roomId");
        JSONObject map = json.optJSONObject("map");
        if (map != null) {
            mMap = new HashMap<Integer, RoomInfoData>();
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject room = map.optJSONObject(key);
                try {
                    if (room != null) {
                        mMap.put(Integer.parseInt(key), new RoomInfoData(room));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
