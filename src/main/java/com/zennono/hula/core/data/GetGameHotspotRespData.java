/*
 * Parses a hot post list response into Dynamic items.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGameHotspotRespData extends BaseRespData {

    private List<Dynamic> list;

    public List<Dynamic> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                // 解析 list 数据
                JSONArray oList = json.optJSONArray("list");
                // list stays null if the field is missing, which callers can tell apart from an
                // empty array.
                if (oList != null) {
                    list = new ArrayList<Dynamic>();
                    for (int i = 0, size = oList.length(); i < size; i++) {
                        JSONObject jo = oList.optJSONObject(i);
                        // Each item is built from its JSON object, and the result of parseJson()
                        // is what gets stored.
                        list.add(new Dynamic(jo).parseJson());
                    }
                }
            }
        }
    }

}
