package com.zennono.hula.area;

import com.zennono.hula.core.App;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.utils.AssetsUtils;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The countries the app knows, from the asset area_config.json: the id kept in a user's region
 * (a JSON array of ids, "[12]"), the ISO country code and the calling code. Names come from the
 * locale of the app's language.
 */
public class AreaManager {

    private static List<Area> sAreas;

    public static class Area {
        private final int mId;
        private final String mCode;
        private final String mAp;

        Area(JSONObject json) {
            mId = json.optInt("id");
            mCode = json.optString("code");
            mAp = json.optString("ap");
        }

        /** The id a user's region keeps. */
        public int getId() {
            return mId;
        }

        /** The calling code without "+", "86" for China. */
        public String getAp() {
            return mAp;
        }

        public String getName() {
            return new Locale("", mCode).getDisplayCountry(Language.getLocale());
        }
    }

    /** Read from the asset on first use. */
    public static synchronized List<Area> getAreas() {
        if (sAreas == null) {
            sAreas = new ArrayList<>();
            JSONArray array = JsonUtils.toJsonArr(AssetsUtils.getText(App.getContext(), "area_config.json"));
            for (int i = 0; array != null && i < array.length(); i++) {
                sAreas.add(new Area(array.optJSONObject(i)));
            }
        }
        return sAreas;
    }

    private static Area find(String countryCode) {
        for (Area area : getAreas()) {
            if (area.mCode.equalsIgnoreCase(countryCode)) return area;
        }
        return null;
    }

    private static Area find(int id) {
        for (Area area : getAreas()) {
            if (area.mId == id) return area;
        }
        return null;
    }

    /** The calling code of a country, "+86" for "CN"; "" for a country not in the list. */
    public static String getAp(String countryCode) {
        Area area = find(countryCode);
        return area == null ? "" : "+" + area.mAp;
    }

    /** The region id of a country code; 0 when unknown. */
    public static int getId(String countryCode) {
        Area area = find(countryCode);
        return area == null ? 0 : area.mId;
    }

    /** The lower-case country code of a region's first id; "" when none is known. */
    public static String getCountryCode(String region) {
        int[] ids = JsonUtils.toIntArray(region);
        Area area = ids == null || ids.length == 0 ? null : find(ids[0]);
        return area == null ? "" : area.mCode.toLowerCase(Locale.US);
    }

    /**
     * The names of a region's ids, joined by a space; only the first (the country) unless full.
     * "" for an empty or unknown region.
     */
    public static String getName(String region, boolean full) {
        StringBuilder name = new StringBuilder();
        int[] ids = JsonUtils.toIntArray(region);
        for (int i = 0; ids != null && i < ids.length && (full || i == 0); i++) {
            Area area = find(ids[i]);
            if (area != null) {
                name.append(name.length() > 0 ? " " : "").append(area.getName());
            }
        }
        return name.toString();
    }
}
