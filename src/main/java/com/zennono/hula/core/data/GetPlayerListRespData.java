package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * Players of a game nearby: {list}.
 */
public class GetPlayerListRespData extends BaseRespData {

    private List<PlayerData> mList;

    public List<PlayerData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), PlayerData::new);
    }

}
