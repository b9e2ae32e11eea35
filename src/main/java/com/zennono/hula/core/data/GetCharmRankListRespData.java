package com.zennono.hula.core.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The charm rankings shown above the room list: {rankMap: {"type": [RankingItemData]}}. Type 0
 * ranks rooms, 1 and 2 rank users.
 */
public class GetCharmRankListRespData extends BaseRespData {

    private final Map<Integer, List<RankingItemData>> mRankMap = new HashMap<Integer, List<RankingItemData>>();

    public Map<Integer, List<RankingItemData>> getRankMap() {
        return mRankMap;
    }

    /**
     * Keys that are not numbers and values that are not arrays are skipped.
     */
    @Override
    protected void onParse(JSONObject json) {
        JSONObject map = json.optJSONObject("rankMap");
        if (map != null) {
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                List<RankingItemData> list = toList(map.optJSONArray(key), RankingItemData::new);
                try {
                    if (list != null) {
                        mRankMap.put(Integer.parseInt(key), list);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
