package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The user's balances: {diamond, gold}.
 */
public class GetUserCurrencyRespData extends BaseRespData {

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
        mDiamond = json.optInt("diamond");
        mGold = json.optInt("gold");
    }

}
