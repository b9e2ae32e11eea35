package com.zennono.hula.core.data;

import java.util.List;

import org.json.JSONObject;

/**
 * Store products: {list}.
 */
public class GetProductListRespData extends BaseRespData {

    private List<ProductData> mList;

    public List<ProductData> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), ProductData::new);
    }

}
