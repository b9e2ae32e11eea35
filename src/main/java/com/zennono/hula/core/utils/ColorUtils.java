package com.zennono.hula.core.utils;

public class ColorUtils {

    /**
     * The color fraction of the way from start to end, channel by channel (alpha included).
     */
    public static int calculateColor(int start, int end, float fraction) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int from = (start >>> shift) & 0xFF;
            int to = (end >>> shift) & 0xFF;
            color |= ((int) (from + (to - from) * fraction) & 0xFF) << shift;
        }
        return color;
    }
}
