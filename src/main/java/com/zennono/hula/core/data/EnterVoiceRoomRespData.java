package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Room entry reply: {roomInfo, seatInfo, unwelcome}. seatInfo maps seat "1".."8" to the uid
 * sitting there; unwelcome tells that the caller is silenced in the room.
 */
public class EnterVoiceRoomRespData extends BaseRespData {

    private VoiceRoomInfo mRoomInfo;
    private JSONObject    mSeatInfo;
    private boolean       mUnwelcome;

    /**
     * Null when the reply has no room.
     */
    public VoiceRoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    public JSONObject getSeatInfo() {
        return mSeatInfo;
    }

    public boolean isUnwelcome() {
        return mUnwelcome;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject room = json.optJSONObject("roomInfo");
        if (room != null) {
            mRoomInfo = new VoiceRoomInfo(room);
        }
        mSeatInfo = json.optJSONObject("seatInfo");
        mUnwelcome = json.optBoolean("unwelcome");
    }

}
