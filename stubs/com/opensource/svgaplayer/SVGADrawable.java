// Stand-in for SVGAPlayer-Android 2.5 (com.opensource.svgaplayer, not served): the animation drawable; it draws nothing.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
    }

    public SVGAVideoEntity getVideoItem() { return videoItem; }

    public ImageView.ScaleType getScaleType() { return scaleType; }

    public void setScaleType(ImageView.ScaleType scaleType) { this.scaleType = scaleType; }

    @Override public void draw(Canvas canvas) { }

    @Override public void setAlpha(int alpha) { }

    @Override public void setColorFilter(ColorFilter colorFilter) { }

    @Override public int getOpacity() { return PixelFormat.TRANSPARENT; }
}
