package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Vip;

import java.util.List;

import org.json.JSONObject;

/**
 * The VIP catalog: {list}. A VIP level is {vid, name, level, permission, price, duration, icon,
 * desc, params, state}; permission is a JSON array kept as text.
 */
public class GetVipListRespData extends BaseRespData {

    private List<Vip> mList;

    public List<Vip> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), GetVipListRespData::parseVip);
    }

    private static Vip parseVip(JSONObject json) {
        Vip vip = new Vip();
        vip.setVid(json.optInt("vid"));
        vip.setName(json.optString("name"));
        vip.setLevel(json.optInt("level"));
        vip.setPermission(json.optString("permission"));
        vip.setPrice(json.optString("price"));
        vip.setDuration(json.optInt("duration"));
        vip.setIcon(json.optString("icon"));
        vip.setDesc(json.optString("desc"));
        vip.setParams(json.optString("params"));
        vip.setState(json.optInt("state"));
        return vip;
    }

}
