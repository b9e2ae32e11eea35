package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * The user's daily quests: {list}.
 */
public class GetDailyQuestListRespData extends BaseRespData {

    private List<UserQuestData> mList;

    public List<UserQuestData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), UserQuestData::new);
    }

}
