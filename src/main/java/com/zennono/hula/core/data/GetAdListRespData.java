package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Banner;

import java.util.List;

import org.json.JSONObject;

/**
 * Banners: {list}. A banner is {adId, icon, name, details, sort, state, extend}.
 */
public class GetAdListRespData extends BaseRespData {

    private List<Banner> mList;

    public List<Banner> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), GetAdListRespData::parseBanner);
    }

    private static Banner parseBanner(JSONObject json) {
        Banner banner = new Banner();
        banner.setAdId(json.optInt("adId"));
        banner.setIcon(json.optString("icon"));
        banner.setName(json.optString("name"));
        banner.setDetails(json.optString("details"));
        banner.setSort(json.optInt("sort"));
        banner.setState(json.optInt("state"));
        banner.setExtend(json.optString("extend"));
        return banner;
    }

}
