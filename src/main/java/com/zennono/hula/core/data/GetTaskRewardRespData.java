package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Quest reward reply: {result, diamond, gold}, the balances after the reward.
 */
public class GetTaskRewardRespData extends ResultRespData {

    private int mDiamond;
    private int mGold;

    public int getDiamond() {
        return mDiamond;
    }

    public int getGold() {
        return mGold;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mDiamond = json.optInt("diamond");
        mGold = json.optInt("gold");
    }

}
