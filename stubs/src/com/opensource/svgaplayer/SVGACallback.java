// Stand-in for SVGAPlayer's com.opensource.svgaplayer.SVGACallback (JitPack only, not served):
// what SVGAImageView reports while it plays.
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
