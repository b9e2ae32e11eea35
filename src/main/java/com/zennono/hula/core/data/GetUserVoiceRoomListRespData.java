package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of rooms: {count, list}; count is the total.
 */
public class GetUserVoiceRoomListRespData extends BaseRespData {

    private int mCount;
    private List<RoomObject> mList;

    public int getCount() {
        return mCount;
    }

    public List<RoomObject> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toList(json.optJSONArray("list"), RoomObject::new);
    }

}
