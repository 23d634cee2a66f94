/*
 * FrameLayout for ad media that reads a corner radius and an optional maximum height from XML
 * attributes, then caps its measured height at that maximum.
 */
package com.galrifen.ad.mediator.publish;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.veltetor.videoplaymd.R;

public class MediaView extends FrameLayout {

    /**
     * -1 means no cap, since onMeasure limits height only when maxSize is positive.
     */
    public int maxSize = -1;

    public int cornerRadius;

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(
                attrs, new int[]{R.attr.gg, R.attr.ro}, defStyleAttr, 0);
        // Indexes 0 and 1 follow the order of the attribute array. Attributes left unset keep the
        // defaults 0 and -1.
        cornerRadius = array.getDimensionPixelSize(0, cornerRadius);
        maxSize = array.getDimensionPixelOffset(1, maxSize);
        array.recycle();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxSize > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if (size > maxSize) {
                size = maxSize;
            }
            // The spec mode is kept and only the size is lowered. For example, EXACTLY 600 px with
            // maxSize 400 becomes EXACTLY 400, while 300 px stays 300.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
