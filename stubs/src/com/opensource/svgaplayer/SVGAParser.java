// Stand-in for SVGAPlayer's com.opensource.svgaplayer.SVGAParser (JitPack only, not served):
// fetches and decodes nothing; every animation parses at once into an empty entity.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    /**
     * Answers on the main thread, as the library does.
     */
    public void parse(URL url, ParseCompletion callback) {
        mHandler.post(() -> callback.onComplete(new SVGAVideoEntity()));
    }
}
