// Stand-in for SVGAPlayer-Android 2.5 (com.opensource.svgaplayer, not served): an ImageView that plays nothing.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private boolean animating;
    private boolean clearsAfterStop = true;

    public SVGAImageView(Context context) { this(context, null, 0); }

    public SVGAImageView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public SVGACallback getCallback() { return callback; }

    public void setCallback(SVGACallback callback) { this.callback = callback; }

    public boolean isAnimating() { return animating; }

    public boolean getClearsAfterStop() { return clearsAfterStop; }

    public void setClearsAfterStop(boolean clearsAfterStop) { this.clearsAfterStop = clearsAfterStop; }

    /** Without a decoded animation there is nothing to play. */
    public void startAnimation() { }

    public void stopAnimation() { stopAnimation(clearsAfterStop); }

    public void stopAnimation(boolean clear) {
        animating = false;
        if (clear && getDrawable() instanceof SVGADrawable) setImageDrawable(null);
    }

    public void stepToFrame(int frame, boolean andPlay) { }
}
