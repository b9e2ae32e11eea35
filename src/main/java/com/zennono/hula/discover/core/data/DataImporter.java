/*
 * Turns one JSON page of feed entries into Dynamic records, plus like and comment lists keyed by
 * did, and then hands off to a subclass to build ViewData rows. parse drives the flow: it reads
 * lastFlag and the list array, and calls parseItem for each entry. parseItem fills mDynamicList
 * and, through parseInteract, fills mLikeMap and mComMap. parseViewList is called only after every
 * entry is parsed, so the subclass sees complete collections. The getters read whatever state the
 * latest parse left behind.
 */
package com.zennono.hula.discover.core.data;

import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DataImporter {

    /**
     * Filled by the subclass in parseViewList; parse itself never clears it.
     */
    List<ViewData> mResultList = new ArrayList<>();
    /**
     * Null until a parse finds a list array; each such parse replaces it with a fresh list.
     */
    List<Dynamic> mDynamicList;
    /**
     * Keyed by the did of each parsed like list, so a later list with the same did replaces the
     * earlier one. Not cleared between parses.
     */
    Map<String, LikeListData> mLikeMap = new HashMap<>();
    Map<String, CommentListData> mComMap = new HashMap<>();
    /**
     * optBoolean yields false when the key is absent.
     */
    private boolean mLastFlag;

    DataImporter() {}

    public void parse(String json) {
        JSONObject jsonObj = JsonUtils.toJsonObj(json);
        // If the text does not yield an object, nothing changes and the previous state stays.
        if (jsonObj != null) {
            mLastFlag = jsonObj.optBoolean("lastFlag");
            JSONArray list = jsonObj.optJSONArray("list");
            // Without a list array, mDynamicList keeps its previous contents and parseViewList is
            // not called, although mLastFlag has already been updated.
            if (list != null) {
                mDynamicList = new ArrayList<>();
                for (int i = 0, size = list.length(); i < size; i++) {
                    JSONObject jsonItem = list.optJSONObject(i);
                    parseItem(jsonItem);
                }
                // Runs once, after all entries, so the subclass can join the dynamics with both
                // maps.
                parseViewList();
            }
        }
    }

    /**
     * The opt getters fill defaults for missing keys: "" for strings, 0 for ints and NaN for time.
     * What goes into the list is the object returned by parseJson.
     */
    private void parseItem(JSONObject jsonItem) {
        Dynamic dynamic = new Dynamic();
        dynamic.setDid(jsonItem.optString("did"));
        dynamic.setTid(jsonItem.optString("tid"));
        dynamic.setOwner(jsonItem.optInt("owner"));
        dynamic.setPermission(jsonItem.optInt("permission"));
        dynamic.setType(jsonItem.optInt("type"));
        dynamic.setSubclass(jsonItem.optInt("subclass"));
        dynamic.setTitle(jsonItem.optString("title"));
        dynamic.setContent(jsonItem.optString("content"));
        dynamic.setImageList(jsonItem.optString("imageList"));
        dynamic.setTime(jsonItem.optDouble("time"));
        dynamic.setExtend(jsonItem.optString("extend"));
        JSONObject jsonInteract = jsonItem.optJSONObject("interact");
        if (jsonInteract != null) {
            dynamic.setInteract(parseInteract(jsonInteract));
        }
        mDynamicList.add(dynamic.parseJson());
    }

    /**
     * Removes likeList and comList from the interact object after storing their parsed forms in
     * the maps, so the string saved on the Dynamic holds only the remaining interact fields. This
     * changes the JSONObject inside the entry itself.
     */
    private String parseInteract(JSONObject jsonInteract) {
        JSONObject jsonLike = jsonInteract.optJSONObject("likeList");
        if (jsonLike != null) {
            LikeListData data = new LikeListData().parse(jsonLike);
            mLikeMap.put(data.getDid(), data);
            jsonInteract.remove("likeList");
        }
        JSONObject jsonCom = jsonInteract.optJSONObject("comList");
        if (jsonCom != null) {
            CommentListData data = new CommentListData().parse(jsonCom);
            mComMap.put(data.getDid(), data);
            jsonInteract.remove("comList");
        }
        return jsonInteract.toString();
    }

    public abstract void parseViewList();

    public List<ViewData> getResultList() {
        return mResultList;
    }

    public boolean isLastFlag() {
        return mLastFlag;
    }

    /**
     * Returns the time of the last entry in list order, or 0 when nothing has been parsed or the
     * list is empty. For example, entries with times 300, 200 and 100 give 100.
     */
    public double getLastTime() {
        if (mDynamicList == null || mDynamicList.isEmpty()) {
            return 0;
        }
        return mDynamicList.get(mDynamicList.size() - 1).getTime();
    }
}
