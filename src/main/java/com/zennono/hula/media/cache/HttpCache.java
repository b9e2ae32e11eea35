package com.zennono.hula.media.cache;

import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.utils.FileUtils;

/**
 * Where a video of the server is played from: a copy saved by an earlier download, else the
 * url itself, streamed by the player.
 */
public class HttpCache {

    public static String getPath(String url) {
        String path = PathManager.getVideoDownloadPath(url);
        return FileUtils.exists(path) ? path : url;
    }
}
