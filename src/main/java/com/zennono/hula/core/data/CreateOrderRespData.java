package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A new payment order: {poid, productNo}; productNo is the store's product id to buy.
 */
public class CreateOrderRespData extends BaseRespData {

    private int    mPoid;
    private String mProductNo;

    public int getPoid() {
        return mPoid;
    }

    public String getProductNo() {
        return mProductNo;
    }

    @Override
    protected void onParse(JSONObject json) {
        mPoid = json.optInt("poid");
        mProductNo = json.optString("productNo");
    }

}
