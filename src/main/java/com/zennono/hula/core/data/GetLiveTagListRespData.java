package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.LiveTag;

import java.util.List;

import org.json.JSONObject;

/**
 * The voice room tags: {list}. A tag is {tid, name, icon, params, sort, state}.
 */
public class GetLiveTagListRespData extends BaseRespData {

    private List<LiveTag> mList;

    public List<LiveTag> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), GetLiveTagListRespData::parseTag);
    }

    private static LiveTag parseTag(JSONObject json) {
        LiveTag tag = new LiveTag();
        tag.setTid(json.optInt("tid"));
        tag.setName(json.optString("name"));
        tag.setIcon(json.optString("icon"));
        tag.setParams(json.optString("params"));
        tag.setSort(json.optInt("sort"));
        tag.setState(json.optInt("state"));
        return tag;
    }

}
