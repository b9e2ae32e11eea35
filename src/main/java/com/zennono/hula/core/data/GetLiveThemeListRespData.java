package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.LiveTheme;

import java.util.List;

import org.json.JSONObject;

/**
 * The voice room themes: {list}. A theme is {tid, type, name, icon, price, title, desc, extend,
 * sort, params, state}.
 */
public class GetLiveThemeListRespData extends BaseRespData {

    private List<LiveTheme> mList;

    public List<LiveTheme> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), GetLiveThemeListRespData::parseTheme);
    }

    private static LiveTheme parseTheme(JSONObject json) {
        LiveTheme theme = new LiveTheme();
        theme.setTid(json.optInt("tid"));
        theme.setType(json.optInt("type"));
        theme.setName(json.optString("name"));
        theme.setIcon(json.optString("icon"));
        theme.setPrice(json.optString("price"));
        theme.setTitle(json.optString("title"));
        theme.setDesc(json.optString("desc"));
        theme.setExtend(json.optString("extend"));
        theme.setSort(json.optInt("sort"));
        theme.setParams(json.optString("params"));
        theme.setState(json.optInt("state"));
        return theme;
    }

}
