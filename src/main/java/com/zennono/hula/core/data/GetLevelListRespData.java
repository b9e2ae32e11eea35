package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Level;

import java.util.List;

import org.json.JSONObject;

/**
 * The level table: {list}. A level is {lid, exp, next, total, params}; params is a JSON array
 * kept as text.
 */
public class GetLevelListRespData extends BaseRespData {

    private List<Level> mList;

    public List<Level> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), GetLevelListRespData::parseLevel);
    }

    private static Level parseLevel(JSONObject json) {
        Level level = new Level();
        level.setLid(json.optInt("lid"));
        level.setExp(json.optInt("exp"));
        level.setNext(json.optInt("next"));
        level.setTotal(json.optInt("total"));
        level.setParams(json.optString("params"));
        return level;
    }

}
