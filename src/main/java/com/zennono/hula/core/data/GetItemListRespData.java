package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Item;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the item catalog: {count, list}; count is the total. An item is {iid, type,
 * subclass, name, icon, price, count, promotion, condition, description, extend, sort}; the
 * text fields may be JSON objects, kept as their text.
 */
public class GetItemListRespData extends BaseRespData {

    private int        mCount;
    private List<Item> mList;

    public int getCount() {
        return mCount;
    }

    public List<Item> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toList(json.optJSONArray("list"), GetItemListRespData::parseItem);
    }

    private static Item parseItem(JSONObject json) {
        Item item = new Item();
        item.setIid(json.optInt("iid"));
        item.setType(json.optInt("type"));
        item.setSubclass(json.optInt("subclass"));
        item.setName(json.optString("name"));
        item.setIcon(json.optString("icon"));
        item.setPrice(json.optString("price"));
        item.setCount(json.optString("count"));
        item.setPromotion(json.optString("promotion"));
        item.setCondition(json.optString("condition"));
        item.setDescription(json.optString("description"));
        item.setExtend(json.optString("extend"));
        item.setSort(json.optInt("sort"));
        return item;
    }

}
