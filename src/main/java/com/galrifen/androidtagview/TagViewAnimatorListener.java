/*
 * Updates a TagView's radius from a running ValueAnimator and asks the view to redraw on each
 * frame.
 */
package com.galrifen.androidtagview;

import android.animation.ValueAnimator;

public class TagViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final TagView tagView;
    public final float maxSpace;

    public TagViewAnimatorListener(TagView tagView, float maxSpace) {
        this.tagView = tagView;
        this.maxSpace = maxSpace;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float currentSpace = (float) animation.getAnimatedValue();
        // Once the animated value reaches maxSpace, the radius snaps to 0. For example, with
        // maxSpace 40, a frame at 40 clears the radius, while a frame at 39.5 sets it to 39.5.
        if (currentSpace >= maxSpace) {//消失
            tagView.radius = 0;
        } else {
            tagView.radius = currentSpace;
        }
        // postInvalidate lets this redraw be requested from any thread.
        tagView.postInvalidate();
    }
}
