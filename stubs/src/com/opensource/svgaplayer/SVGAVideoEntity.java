// Stand-in for SVGAPlayer's com.opensource.svgaplayer.SVGAVideoEntity (JitPack only, not served):
// a parsed animation, empty here.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
