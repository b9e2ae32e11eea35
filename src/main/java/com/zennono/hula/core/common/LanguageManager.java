/*
 * Serves translated strings from per-language JSON config files and keeps those files current.
 * Each file has a section per language code plus a "version"; the current language's section is
 * cached in sLanguageMap by config name, with sLanguage naming the cached language. update walks
 * the six configs in order, downloading any whose Config version is newer, and reports once at the
 * end or at the first failed download.
 */
package com.zennono.hula.core.common;

import com.zennono.hula.core.App;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileDownloader;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.utils.AssetsUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LanguageManager {
    private static final String[] LANGUAGE_CONFIG   = {
            "game_config", "quest_config", "item_config", "tag_config", "permission_config", "themes_config"
    };
    public static final  String   CONFIG_GAME       = LANGUAGE_CONFIG[0];
    public static final  String   CONFIG_TASK       = LANGUAGE_CONFIG[1];
    public static final  String   CONFIG_ITEM       = LANGUAGE_CONFIG[2];
    public static final  String   CONFIG_TAG        = LANGUAGE_CONFIG[3];
    public static final  String   CONFIG_PERMISSION = LANGUAGE_CONFIG[LANGUAGE_CONFIG.length - 2];
    public static final  String   CONFIG_THEME      = LANGUAGE_CONFIG[LANGUAGE_CONFIG.length - 1];

    private static Map<String, JSONObject> sLanguageMap = new HashMap<>();
    private static String                  sLanguage    = null;

    /**
     * Reads the integer stored under the key named defValue and, if positive, looks that id up in
     * configName; e.g. content {"title":12} with defValue "title" returns the entry "12".
     * Otherwise returns defValue.
     */
    public static String optValue(String configName, String content, String defValue) {
        if (!StringUtils.isEmpty(content)) {
            JSONObject jsonObj = JsonUtils.toJsonObj(content);
            if (jsonObj != null) {
                int id = jsonObj.optInt(defValue);
                if (id > 0) {
                    return getValue(configName, String.valueOf(id));
                }
            }
        }
        return defValue;
    }

    /**
     * Falls back to the key itself when the config has no section for the current language; a
     * section without the key gives an empty string, as optString does.
     */
    public static String getValue(String configName, String key) {
        loadConfig(configName);
        if (sLanguageMap.containsKey(configName)) {
            JSONObject o = sLanguageMap.get(configName);
            if (o != null) {
                return o.optString(key);
            }
        }
        return key;
    }

    private static void loadConfig(String configName) {
        String language = Language.getLanguage();
        // A language change drops every cached section so values from two languages are never
        // mixed.
        if (!StringUtils.equals(sLanguage, language)) {
            sLanguageMap.clear();
        }
        // A config with no section for the language stays out of the map, so it is read from
        // storage again on each call.
        if (!sLanguageMap.containsKey(configName)) {
            loadConfig(configName, language);
            sLanguage = language;
        }
    }

    private static int loadConfig(String configName, String language) {
        String config = configName + ".json";
        String path   = PathManager.getConfigPath(config);
        // A downloaded copy takes precedence over the bundled asset of the same name.
        if (FileUtils.exists(path)) {
            return loadConfig(FileUtils.getText(path), configName, language);
        } else {
            return loadConfig(AssetsUtils.getText(App.getContext(), config), configName, language);
        }
    }

    /**
     * Returns the file's "version", or 0 when content is empty, unparsable or has none, even if
     * the language section is missing.
     */
    private static int loadConfig(String content, String configName, String language) {
        if (!StringUtils.isEmpty(content)) {
            JSONObject json = JsonUtils.toJsonObj(content);
            if (json == null) {
                return 0;
            }
            JSONObject jsonObj = json.optJSONObject(language);
            if (jsonObj != null) {
                sLanguageMap.put(configName, jsonObj);
            }
            return json.optInt("version");
        } else {
            return 0;
        }
    }

    /**
     * Clears the cache; the walk below refills it as it reads each local file.
     */
    public static void update(ConfigListener listener) {
        sLanguageMap.clear();
        update(0, listener);
    }

    private static void update(int index, ConfigListener listener) {
        if (index >= LANGUAGE_CONFIG.length) {
            if (listener != null) {
                listener.onConfigFinish();
            }
            return;
        }
        String     configName = LANGUAGE_CONFIG[index];
        String     language   = Language.getLanguage();
        int        version    = loadConfig(configName, language);
        JSONObject jsonObject = Config.getJSONObject(configName);
        // No server entry, or a local version at least as new, skips the download; e.g. local 3
        // against server 5 downloads, 5 against 5 moves on.
        if (jsonObject == null || version >= jsonObject.optInt("version")) {
            update(index + 1, listener);
        } else {
            download(jsonObject.optString("config_url"), configName, index, listener);
        }
    }

    private static void download(String config_url, String configName, int index, ConfigListener listener) {
        String           config = configName + ".json";
        final String     dir    = PathManager.getConfigDir();
        FileDownloader   d      = new FileDownloader(Server.getDownloadUrl(), config_url, dir, config);
        SimpleFileLoaderListener le = new SimpleFileLoaderListener() {

            @Override
            public void onSuccess(MFile result) {
                // The cached section came from the old file, so it is dropped and reloaded lazily
                // on the next getValue.
                sLanguageMap.remove(configName);
                update(index + 1, listener);
            }

            @Override
            public void onFailed(int errorCode) {
                // A failure ends the walk: later configs are not checked and onConfigFinish is not
                // called.
                if (listener != null) {
                    listener.onConfigError();
                }
            }
        };
        d.setListener(le);
        d.start();
    }

}
