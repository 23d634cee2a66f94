// Stand-in for SVGAPlayer-Android 2.5 (com.opensource.svgaplayer, not served): the dynamic texts and images of an animation (none).
package com.opensource.svgaplayer;

public class SVGADynamicEntity {
}
