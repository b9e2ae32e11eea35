package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;

import java.util.List;

import org.json.JSONObject;

/**
 * Several rooms' basic info: {list}.
 */
public class GetRoomBasicListRespData extends BaseRespData {

    private List<RoomObject> mRoomList;

    public List<RoomObject> getRoomList() {
        return mRoomList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mRoomList = toList(json.optJSONArray("list"), RoomObject::new);
    }

}
