/*
 * Loads the custom GIF smilies from smilies/config.json in the app assets and splits them into
 * pages. initData runs in the constructor and keeps the config's "icon" name and its "data" array.
 * getPageList then appends one type-2 page of four columns for every eight entries, and
 * getItemList turns a page index back into that slice of entries, with asset paths built under the
 * smilies folder.
 */
package com.zennono.hula.smilies.factory;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.AssetsUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class CommonSmilies implements Smilies {

    private static final int PAGE_SIZE = 8;
    private static final int PAGE_COLUMNS = 4;

    private static final String FOLDER = "smilies/";

    private String icon;
    private JSONArray mArray;

    CommonSmilies() {
        initData();
    }

    @Override
    public void initData() {
        // If the file is missing, empty or not a JSON object, mArray stays null, and both
        // getPageList and getItemList yield nothing.
        String json = AssetsUtils.getText(App.getContext(), FOLDER + "config.json");
        if (!StringUtils.isEmpty(json)) {
            JSONObject obj = JsonUtils.toJsonObj(json);
            if (obj != null) {
                icon = obj.optString("icon");
                mArray = obj.optJSONArray("data");
            }
        }
    }

    @Override
    public void getPageList(List<SmiliesPage> list) {
        if (mArray != null) {
            int total = mArray.length();
            // This is ceiling division: 19 entries give 19 / 8 = 2 full pages, plus 1 for the
            // remaining 3, so 3 pages.
            int pages = total / PAGE_SIZE + (total % PAGE_SIZE > 0 ? 1 : 0);
            for (int index = 0; index < pages; index++) {
                SmiliesPage page = new SmiliesPage();
                page.setPageColumns(PAGE_COLUMNS);
                // The index stored here is the one getItemList later receives to pick this page's
                // slice.
                page.setPageIndex(index);
                page.setPageType(2);
                list.add(page);
            }
        }
    }

    @Override
    public String getIcon() {
        return FOLDER + icon + ".png";
    }

    @Override
    public int getPages() {
        return 0;
    }

    @Override
    public Pattern getPattern() {
        return null;
    }

    @Override
    public boolean contains(String input) {
        return false;
    }

    @Override
    public String getSmilie(String id) {
        return null;
    }

    @Override
    public List<SmiliesItem> getItemList(int page) {
        List<SmiliesItem> list = new ArrayList<>();
        if (mArray != null) {
            int start = page * PAGE_SIZE;
            // For page 2 of 19 entries, start is 16 and end is min(19, 24) = 19, so the last page
            // holds entries 16 to 18.
            int end = Math.min(mArray.length(), start + PAGE_SIZE);
            for (int i = start; i < end; i++) {
                JSONObject obj = mArray.optJSONObject(i);
                SmiliesItem item = new SmiliesItem();
                item.setId(obj.optString("id"));
                item.setName(obj.optString("name"));
                // The icon is a PNG named by the entry's "icon" field, while the animation is a
                // GIF named by its "id". Both live under smilies/.
                item.setIcon(FOLDER + obj.optString("icon") + ".png");
                item.setAnim(FOLDER + obj.optString("id") + ".gif");
                list.add(item);
            }
        }
        return list;
    }

}
