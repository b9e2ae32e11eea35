package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A room theme bought: {result, expireTime, diamond, gold}, the expiry in milliseconds and the
 * balances after paying.
 */
public class BuyLiveThemeRespData extends GiveItemRespData {

    private long mExpireTime;

    public long getExpireTime() {
        return mExpireTime;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mExpireTime = json.optLong("expireTime");
    }

}
