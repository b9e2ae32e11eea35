package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One store product: {productId, productName, promotion, count, icon, subclass, sort}. subclass
 * 1 is gold and 2 diamonds; icon picks the picture; sort orders the list.
 */
public class ProductData {

    private int    mProductId;
    private String mProductName;
    private String mPromotion;
    private int    mCount;
    private int    mIcon;
    private int    mSubclass;
    private int    mSort;

    public ProductData(JSONObject json) {
        mProductId = json.optInt("productId");
        mProductName = json.optString("productName");
        mPromotion = json.optString("promotion");
        mCount = json.optInt("count");
        mIcon = json.optInt("icon");
        mSubclass = json.optInt("subclass");
        mSort = json.optInt("sort");
    }

    public int getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getPromotion() {
        return mPromotion;
    }

    public int getCount() {
        return mCount;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getSubclass() {
        return mSubclass;
    }

    public int getSort() {
        return mSort;
    }

}
