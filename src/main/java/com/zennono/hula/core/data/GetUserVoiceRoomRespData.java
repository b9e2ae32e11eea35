package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;

import java.util.List;

import org.json.JSONObject;

/**
 * The rooms a user owns: {list}.
 */
public class GetUserVoiceRoomRespData extends BaseRespData {

    private List<RoomObject> mList;

    public List<RoomObject> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), RoomObject::new);
    }

}
