package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity: {type, reward}. reward is JSON text: {type, count} for a single reward, or for
 * the sign-in activity (type 4) an array of reward sets, each an array of SignRewardData.
 */
public class ActivityInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int    mType;
    private String mReward;

    public ActivityInfoData(JSONObject json) {
        mType = json.optInt("type");
        mReward = json.optString("reward");
    }

    public int getType() {
        return mType;
    }

    public String getReward() {
        return mReward;
    }

    /**
     * The reward set at index; null when reward holds no such set.
     */
    public List<SignRewardData> getRewardList(int index) {
        JSONArray sets = JsonUtils.toJsonArr(mReward);
        return sets == null ? null : BaseRespData.toList(sets.optJSONArray(index), SignRewardData::new);
    }

}
