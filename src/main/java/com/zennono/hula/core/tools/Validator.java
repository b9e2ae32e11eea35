package com.zennono.hula.core.tools;

import java.util.regex.Pattern;

/**
 * Format checks of user input. A null text never passes.
 */
public class Validator {

    /** National number without area code: 5 to 15 digits */
    private static final Pattern MOBILE = Pattern.compile("\\d{5,15}");
    /** SMS code: 4 to 6 digits */
    private static final Pattern CAPTCHA = Pattern.compile("\\d{4,6}");
    /** 6 to 16 visible ASCII characters, no spaces */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7E]{6,16}");
    /** Latin letters only, as typed for a pinyin search */
    private static final Pattern LETTER = Pattern.compile("[A-Za-z]+");

    public static boolean isMobile(String text) {
        return matches(MOBILE, text);
    }

    public static boolean isCaptcha(String text) {
        return matches(CAPTCHA, text);
    }

    public static boolean isPassword(String text) {
        return matches(PASSWORD, text);
    }

    public static boolean isLetter(String text) {
        return matches(LETTER, text);
    }

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }
}
