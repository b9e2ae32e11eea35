package com.zennono.hula.live.config;

import com.zennono.hula.core.Config;

import org.json.JSONObject;

/**
 * Live settings that come with the client config.
 */
public class LiveConfig {

    /**
     * What each room level allows and costs: client config "privileges", keyed by level id, each
     * {users, admins, members, priceType (1 gold, 2 diamond), price}. A missing level reads 0.
     */
    public static class Privileges {

        public static JSONObject get(String levelId) {
            JSONObject privileges = Config.getJSONObject("privileges");
            return privileges == null ? null : privileges.optJSONObject(levelId);
        }

        public static int getUserLimit(JSONObject privilege) {
            return privilege == null ? 0 : privilege.optInt("users");
        }

        public static int getAdminLimit(JSONObject privilege) {
            return privilege == null ? 0 : privilege.optInt("admins");
        }

        public static int getMemberLimit(JSONObject privilege) {
            return privilege == null ? 0 : privilege.optInt("members");
        }

        public static int getMemberLimit(int level) {
            return getMemberLimit(get(String.valueOf(level)));
        }

        public static int getPriceType(JSONObject privilege) {
            return privilege == null ? 0 : privilege.optInt("priceType");
        }

        public static int getPriceNumber(JSONObject privilege) {
            return privilege == null ? 0 : privilege.optInt("price");
        }

        public static int getPriceNumber(int level) {
            return getPriceNumber(get(String.valueOf(level)));
        }
    }
}
