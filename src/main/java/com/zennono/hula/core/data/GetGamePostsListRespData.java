/*
 * Parses one page of posts into Dynamic items along with the server's lastFlag.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGamePostsListRespData extends BaseRespData {

    private List<Dynamic> list;
    /**
     * False when the response omits it, as optBoolean defaults.
     */
    private boolean       lastFlag;

    public List<Dynamic> getList() {
        return list;
    }

    public boolean isLastFlag() {
        return lastFlag;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                this.lastFlag = json.optBoolean("lastFlag");
                // 解析 list 数据
                JSONArray oList = json.optJSONArray("list");
                // list stays null when "list" is absent and is empty for an empty array; each item
                // is stored as returned by parseJson().
                if (oList != null) {
                    list = new ArrayList<Dynamic>();
                    for (int i = 0, size = oList.length(); i < size; i++) {
                        JSONObject jo = oList.optJSONObject(i);
                        list.add(new Dynamic(jo).parseJson());
                    }
                }
            }
        }
    }

}
