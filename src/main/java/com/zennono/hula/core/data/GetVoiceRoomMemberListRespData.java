package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of room members: {count, list}; count is the total.
 */
public class GetVoiceRoomMemberListRespData extends BaseRespData {

    private int mCount;
    private List<VoiceRoomMemberData> mList;

    public int getCount() {
        return mCount;
    }

    public List<VoiceRoomMemberData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toList(json.optJSONArray("list"), VoiceRoomMemberData::new);
    }

}
