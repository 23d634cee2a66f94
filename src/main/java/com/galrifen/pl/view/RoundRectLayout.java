/*
 * Relative layout that clips its own drawing to a rounded rectangle whose rounded corners depend
 * on roundMode. The clip path is cached and rebuilt only when the size, radius or mode changes.
 * Hardware-accelerated instances switch to a software layer, so the clipping is done in software.
 */
package com.galrifen.pl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class RoundRectLayout extends RelativeLayout {
    public Path clipPath;
    /**
     * Starts as 2 and is replaced in the constructor by the pixel value.
     */
    public int cornerRadius = 2;
    public int lastCornerRadius = 2;
    public int lastWidth;
    public int lastHeight;
    // 0 不裁切
    // 1 全裁切
    // 2 裁切左上+左下
    // 3 裁切左上+右上
    // 4 裁切右下+右上
    // 5 裁切右下+左下
    public int roundMode = 1;

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off hardware drawing for this view by giving it a software layer.
        if(isHardwareAccelerated()){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        clipPath = new Path();
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        DisplayMetrics metrics = null;
        try {
            metrics = getContext().getResources().getDisplayMetrics();
        } catch (Exception e) {
            e.printStackTrace();
        }
        float radius = cornerRadius;
        // dp to px, assuming a density of 2 when the metrics are unavailable
        setCornerRadius((int) (metrics != null ? radius * metrics.density + 0.5F : radius * 2.0F));
    }

    public void setCornerRadius(int cornerRadius){
        this.cornerRadius = cornerRadius;
    }

    public void setRoundMode(int mode) {
        roundMode = mode;
        // A width of -1 never matches the real width, so the next draw rebuilds the path in the
        // new mode.
        lastWidth = -1;
    }

    /**
     * Rebuilds only when the size, radius or mode has changed since the last build. A mode outside 1 to
     * 5 leaves the path empty after reset.
     */
    public final void updateClipPath() {
        // setCornerRadius does not reset the cache, but the radius comparison here catches the
        // change.
        if(getWidth() != lastWidth || getHeight() != lastHeight || lastCornerRadius != cornerRadius) {
            lastWidth = getWidth();
            lastHeight = getHeight();
            lastCornerRadius = cornerRadius;
            clipPath.reset();
            switch (roundMode) {
                case 1:
                    clipPath.addRoundRect(
                            new RectF(0,0,lastWidth,lastHeight),
                            cornerRadius,
                            cornerRadius,
                            Path.Direction.CW);
                    break;
                case 2:
                    // The array holds x and y radii per corner in the order top-left, top-right,
                    // bottom-right, bottom-left.
                    clipPath.addRoundRect(
                            new RectF(0,0,lastWidth,lastHeight),
                            new float[]{cornerRadius,cornerRadius,0,0,0,0,cornerRadius,cornerRadius},
                            Path.Direction.CW);
                    break;
                case 3:
                    clipPath.addRoundRect(
                            new RectF(0,0,lastWidth,lastHeight),
                            new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0,0,0},
                            Path.Direction.CW);
                    break;
                case 4:
                    clipPath.addRoundRect(
                            new RectF(0,0,lastWidth,lastHeight),
                            new float[]{0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0},
                            Path.Direction.CW);
                    break;
                case 5:
                    clipPath.addRoundRect(
                            new RectF(0,0,lastWidth,lastHeight),
                            new float[]{0,0,0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius},
                            Path.Direction.CW);
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // Mode 0 draws unclipped; a nonzero mode without a case leaves the path empty, and the
            // clip then hides all drawing.
            if(roundMode != 0) {
                // The save count is restored so the clip does not carry over to drawing after this
                // view.
                int len=canvas.save();
                updateClipPath();
                canvas.clipPath(clipPath);
                super.draw(canvas);
                canvas.restoreToCount(len);
            } else {
                super.draw(canvas);
            }
        } catch (UnsupportedOperationException err) {
            err.printStackTrace();
        }
    }
}
