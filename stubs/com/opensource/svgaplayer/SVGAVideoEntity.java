// Stand-in for SVGAPlayer-Android 2.5 (com.opensource.svgaplayer, not served): a parsed animation; the stand-in parser makes none.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
