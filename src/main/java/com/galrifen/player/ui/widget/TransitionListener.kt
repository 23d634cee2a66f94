package com.galrifen.player.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect

/**
 * Ends a TransitionAnimView run: the view lets go of its animator and the end action runs once.
 */
class TransitionListener(
    private val transitionView: TransitionAnimView,
    private val onFinish: (() -> Unit)?,
    private val startRect: Rect,
    private val endRect: Rect
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        transitionView.currentAnimator = null
        transitionView.isAnimating = false
        onFinish?.invoke()
        transitionView.endAction = null
    }
}
