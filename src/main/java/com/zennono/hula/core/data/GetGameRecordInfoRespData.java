/*
 * Turns a game record response into key and text pairs, keeping only a fixed set of stat keys.
 */
package com.zennono.hula.core.data;

import android.util.Pair;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GetGameRecordInfoRespData extends BaseRespData {
    private List<Pair<String, String>> mList;

    public List<Pair<String, String>> getList() {
        return mList;
    }

    @Override
    public void onSetParams(String params) {
        // Empty or unparsable input leaves mList null; a parsed object, even an empty one, yields
        // a list.
        if (StringUtils.isEmpty(params)) {
            return;
        }
        JSONObject json = JsonUtils.toJsonObj(params);
        if (json == null) {
            return;
        }
        mList = new ArrayList<>();
        if (json.length() <= 0) {
            return;
        }
        // Pairs follow the JSONObject's key iteration order, and values become text by toString;
        // e.g. {"kill_num":12,"foo":1} gives one pair ("kill_num","12"). A JSON null is
        // JSONObject.NULL and so appears as "null".
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String attr = iterator.next();
            if (filter(attr)) {
                Object obj = json.opt(attr);
                if (obj != null) {
                    mList.add(Pair.create(attr, obj.toString()));
                }
            }
        }
    }

    private boolean filter(String val) {
        boolean contains = false;
        // All listed cases fall through to the same assignment; any other key is dropped.
        switch (val) {
            // 排名
            case "ranking_index":
            case "gold_ranking_index":
            case "win_rate_10":
            case "win_coin_10":
            case "kill_num":
            case "yahtzee_num":
                // zu类
            case "zu_balote_num":
            case "zu_50_num":
            case "zu_100_num":
            case "zu_400_num":
            case "answer_num":
            case "spy_win_num_10":
            case "civilian_win_num_10":
                contains = true;
                break;
            default:
                break;
        }
        return contains;
    }
}
