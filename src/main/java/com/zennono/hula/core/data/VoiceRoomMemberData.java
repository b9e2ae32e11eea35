package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One member of a voice room: {uid, role}.
 */
public class VoiceRoomMemberData {

    private int mUid;
    private int mRole;

    public VoiceRoomMemberData(JSONObject json) {
        mUid = json.optInt("uid");
        mRole = json.optInt("role");
    }

    public int getUid() {
        return mUid;
    }

    public int getRole() {
        return mRole;
    }

}
