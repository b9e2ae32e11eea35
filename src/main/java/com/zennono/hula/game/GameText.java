package com.zennono.hula.game;

import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Texts that a game writes (challenge titles, notifications) may come in every language at once,
 * as {"en": "...", "ar": "..."}: the text of the app's language, else the English one. Any other
 * text stays as it is.
 */
public class GameText {

    public static String parse(String text) {
        JSONObject json = text != null && text.startsWith("{") ? JsonUtils.toJsonObj(text) : null;
        if (json == null) {
            return text;
        }
        String value = json.optString(Language.getLanguage(), null);
        return value != null ? value : json.optString("en", text);
    }
}
