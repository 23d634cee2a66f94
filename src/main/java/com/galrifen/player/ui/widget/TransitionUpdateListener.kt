/*
 * Animates a view from one rectangle to another: on each animator frame it scales width and height
 * linearly by the animated fraction and centres the view on the animator's current Point.
 */
package com.galrifen.player.ui.widget

import android.animation.ValueAnimator
import android.graphics.Point
import android.graphics.Rect
import com.veltetor.videoplaymd.R

class TransitionUpdateListener(
        private val transitionView: TransitionAnimView,
        private val onFinish: (() -> Unit)?,
        private val startRect: Rect,
        private val endRect: Rect
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // The animator must produce Point values, or this cast fails.
        val point = valueAnimator.animatedValue as Point
        val percent = valueAnimator.animatedFraction
        // For example, a start width of 100, an end width of 300 and a fraction of 0.5 give 200;
        // with point.x 400 the translationX becomes 300.
        transitionView.layoutParams.width = (startRect.width() + (endRect.width() - startRect.width()) * percent).toInt()
        transitionView.layoutParams.height = (startRect.height() + (endRect.height() - startRect.height()) * percent).toInt()
        transitionView.translationX = (point.x - transitionView.layoutParams.width / 2).toFloat()
        transitionView.translationY = (point.y - transitionView.layoutParams.height / 2).toFloat()
        transitionView.requestLayout()

        val imageView = transitionView.getCachedView(R.id.cl)
        // The cached child fades in from transparent to opaque as the animation progresses.
        imageView?.alpha = percent
    }
}
