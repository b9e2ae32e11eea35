package com.zennono.hula.core.utils;

import com.zennono.hula.core.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Like isEmpty, but text of only spaces counts as empty too.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Also true for the text "null", which is what a JSON null reads as.
     */
    public static boolean isNull(String text) {
        return isEmpty(text) || "null".equals(text);
    }

    /**
     * Empty text becomes null.
     */
    public static String getNull(String text) {
        return isEmpty(text) ? null : text;
    }

    public static boolean isEmptyArray(String[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Compares by text, so a chat id "42" equals the uid 42. Two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }

    public static String format(int resId, Object... args) {
        return format(App.getContext().getString(resId), args);
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Text that is not a number gives 0.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null sorts first.
     */
    public static int compare(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs ? 0 : (lhs == null ? -1 : 1);
        }
        return lhs.compareTo(rhs);
    }

    /**
     * Null sorts last.
     */
    public static int compareNull(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs ? 0 : (lhs == null ? 1 : -1);
        }
        return lhs.compareTo(rhs);
    }

    /**
     * last sorts after every other value, e.g. the "#" group after the letters.
     */
    public static int compareValue(String lhs, String rhs, String last) {
        boolean lhsLast = equals(lhs, last);
        boolean rhsLast = equals(rhs, last);
        if (lhsLast != rhsLast) {
            return lhsLast ? 1 : -1;
        }
        return compare(lhs, rhs);
    }

    public static boolean matcher(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).find();
    }

    /**
     * Start of the first match, or -1.
     */
    public static int indexOf(Pattern pattern, String text) {
        if (text != null) {
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                return matcher.start();
            }
        }
        return -1;
    }

    /**
     * Index of the first word that starts with prefix, e.g. the pinyin of a name
     * [ZHANG, SAN] and "S" give 1; -1 when none does.
     */
    public static int startsWith(String[] words, String prefix) {
        if (words != null) {
            for (int i = 0; i < words.length; i++) {
                if (words[i] != null && words[i].startsWith(prefix)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static String trimEnd(String text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * Runs of line breaks become one, so a text keeps no empty lines.
     */
    public static String replaceLine(String text) {
        return text == null ? null : text.replaceAll("(\\r?\\n|\\r)+", "\n");
    }

    /**
     * Drops every whitespace character, e.g. "+1 555 0100" becomes "+15550100".
     */
    public static String replaceSpace(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }
}
