package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * The users silenced in a voice room: {list} of uids.
 */
public class GetVoiceRoomBlacklistRespData extends BaseRespData {

    private List<Integer> mList;

    public List<Integer> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toIntList(json.optJSONArray("list"));
    }

}
