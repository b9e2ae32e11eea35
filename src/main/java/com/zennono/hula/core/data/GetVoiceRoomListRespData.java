package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of voice rooms: {list, lastFlag}.
 */
public class GetVoiceRoomListRespData extends BaseRespData {

    private List<RoomObject> mList;
    private boolean mLastFlag;

    public List<RoomObject> getList() {
        return mList;
    }

    public boolean isLastFlag() {
        return mLastFlag;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), RoomObject::new);
        mLastFlag = json.optBoolean("lastFlag");
    }

}
