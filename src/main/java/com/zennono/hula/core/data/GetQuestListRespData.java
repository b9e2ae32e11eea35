package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Quest;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the quest catalog: {count, list}; count is the total.
 */
public class GetQuestListRespData extends BaseRespData {

    private int mCount;
    private List<Quest> mList;

    public int getCount() {
        return mCount;
    }

    public List<Quest> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toList(json.optJSONArray("list"), Quest::new);
    }

}
