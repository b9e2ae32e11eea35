package com.zennono.hula.core.utils;

import java.util.Locale;

public class NumUtils {

    /**
     * Short form for counters: 9999 stays "9999", 12345 gives "12.3K", 4560000 gives "4.56M".
     */
    public static String getNumber(long number) {
        if (Math.abs(number) < 10000) {
            return String.valueOf(number);
        }
        if (Math.round(Math.abs(number) / 100.0) < 10000) {
            return trim(String.format(Locale.US, "%.1f", number / 1000.0)) + "K";
        }
        return trim(String.format(Locale.US, "%.2f", number / 1000000.0)) + "M";
    }

    private static String trim(String number) {
        return number.replaceAll("\\.?0+$", "");
    }
}
