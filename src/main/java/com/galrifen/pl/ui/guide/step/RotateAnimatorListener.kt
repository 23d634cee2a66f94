/*
 * Restarts the rotation animator of its step whenever a run of it ends.
 */
package com.galrifen.pl.ui.guide.step

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class RotateAnimatorListener(val step: AudioPlayGuideStep) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        step.rotateAnimator?.start()
    }
}
