package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * The room themes the user owns: {list} of {themeId, expireTime}.
 */
public class GetUserLiveThemeListRespData extends BaseRespData {

    private List<UserLiveThemeData> mList;

    public List<UserLiveThemeData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), UserLiveThemeData::new);
    }

}
