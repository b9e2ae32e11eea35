package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * The games a user plays: {list} of game ids. The params are also kept on disk and parsed again.
 */
public class GetUserGameListRespData extends BaseRespData {

    private List<Integer> mList;

    public List<Integer> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toIntList(json.optJSONArray("list"));
    }

}
