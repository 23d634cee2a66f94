/*
 * Resizes a view on each animation frame, interpolating its layout width and height from a pending
 * scale record's start sizes to its end sizes.
 */
package com.galrifen.player.ui.widget

import android.animation.ValueAnimator
import android.view.View

class ScaleUpdateListener(val view: View, val info: SizeItemAnimator.PendingScaleInfo) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        // For example, start 540, end 1080 and fraction 0.5 give 810.
        view.layoutParams.width = ((info.endWidth - info.startWidth) * fraction + info.startWidth).toInt()
        view.layoutParams.height =
            ((info.endHeight - info.startHeight) * fraction + info.startHeight).toInt()
        view.requestLayout()
    }
}
