/*
 * Turns the app's current resource locale into a short language code and a numeric id. getLocale
 * reads the configuration, getLanguage folds the locale into one of a few codes, and getLanguageId
 * and isChinese both build on that code.
 */
package com.zennono.hula.core.common;

import android.os.Build;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Locale;

public class Language {

    public static final int CHINESE_SIMPLIFIED  = 1; // 简体
    public static final int CHINESE_TRADITIONAL = 2; // 繁体
    public static final int ENGLISH             = 3; // 英文
    public static final int ARABIC              = 4; // 阿拉伯
    public static final int INDONESIAN          = 5; // 印尼

    /**
     * True only for simplified Chinese; a zh-TW locale yields "tw" and so returns false.
     */
    public static boolean isChinese() {
        String language = getLanguage();
        return StringUtils.equals(language, "cn");
    }

    public static String getCountry() {
        return getLocale().getCountry().toLowerCase();
    }

    /**
     * Keeps ar, in, en and tw, maps zh to its lowercased country, and turns every other language
     * into en; e.g. zh-CN gives "cn", fr-FR gives "en", and zh-HK gives "hk".
     */
    public static String getLanguage() {
        Locale locale = getLocale();
        String language = locale.getLanguage();
        if (language != null) {
            switch (language) {
                case "ar":
                case "in":
                case "en":
                case "tw":
                    break;
                case "zh":
                    language = locale.getCountry().toLowerCase();
                    break;
                default:
                    language = "en";
                    break;
            }
        }
        return language;
    }

    /**
     * Returns 0 only when the code is null, and -1 for a code outside the five constants, such as
     * "hk" from zh-HK.
     */
    public static int getLanguageId() {
        int lang = 0;
        String language = getLanguage();
        if (language != null) {
            switch (language) {
                case "cn":
                    lang = CHINESE_SIMPLIFIED;
                    break;
                case "tw":
                    lang = CHINESE_TRADITIONAL;
                    break;

                case "en":
                    lang = ENGLISH;
                    break;

                case "ar":
                    lang = ARABIC;
                    break;

                case "in":
                    lang = INDONESIAN;
                    break;

                default:
                    lang = -1;
                    break;
            }
        }
        return lang;
    }

    public static Locale getLocale() {
        // From API 24 the first entry of the locale list is used; older releases read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return App.getAppResources().getConfiguration().getLocales().get(0);
        } else {
            return App.getAppResources().getConfiguration().locale;
        }
    }

}
