package com.zennono.hula.code.utils;

import android.net.Uri;

/**
 * Builds the text a QR code carries: the share url with key/value pairs as query parameters.
 */
public class QRDataUtils {

    /**
     * @param keyValues key, value, key, value... ; values are written with String.valueOf
     */
    public static String synthesize(String url, Object... keyValues) {
        Uri.Builder builder = Uri.parse(url == null ? "" : url).buildUpon();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            builder.appendQueryParameter(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
        }
        return builder.build().toString();
    }
}
