/*
 * Parses a friend ranking response into the caller's own entry, the ranked list and its total
 * count.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGameFriendRankingRespData extends BaseRespData {

    private List<FriendRankingData> list;
    /**
     * Stays null unless the response has a self object with a positive uid.
     */
    private FriendRankingData       self;
    private int                     count;
    private int                     type;

    public List<FriendRankingData> getList() {
        return list;
    }

    public FriendRankingData getSelf() {
        return self;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                type = json.optInt("type");
                // 解析 self 数据
                JSONObject oSelf = json.optJSONObject("self");
                // A uid of 0 or a missing uid means there is no own entry; a valid one is flagged
                // with setSelf(true), which list entries do not get here.
                if (oSelf != null && oSelf.optInt("uid") > 0) {
                    self = new FriendRankingData(oSelf);
                    self.setSelf(true);
                }
                // 解析 rank 数据
                JSONObject oRank = json.optJSONObject("rank");
                if (oRank != null) {
                    // count comes from the server and is not derived from the list length.
                    count = oRank.optInt("count");
                    // 解析 rank 列表
                    JSONArray oList = oRank.optJSONArray("list");
                    // list stays null when "list" is absent and is empty for an empty array; every
                    // element is passed on as optJSONObject returns it.
                    if (oList != null) {
                        list = new ArrayList<FriendRankingData>();
                        for (int i = 0, size = oList.length(); i < size; i++) {
                            JSONObject jo = oList.optJSONObject(i);
                            list.add(new FriendRankingData(jo));
                        }
                    }
                }
            }
        }
    }

}
