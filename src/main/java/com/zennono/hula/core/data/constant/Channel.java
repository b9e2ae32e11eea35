package com.zennono.hula.core.data.constant;

import com.zennono.hula.core.AppConfig;

/**
 * The store channel the app was built for (manifest meta-data, read by AppConfig).
 */
public class Channel {

    public static boolean is(String channel) {
        return channel.equals(AppConfig.getChannel());
    }
}
