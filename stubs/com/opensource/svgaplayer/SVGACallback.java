// Stand-in for SVGAPlayer-Android 2.5 (com.opensource.svgaplayer, not served): the playback callback.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
