/*
 * Starts the owning TipGuideStep's animator, if any, each time a listened animation ends.
 */
package com.galrifen.pl.ui.guide.step

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class OwnerAnimatorListener(private val owner: TipGuideStep) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        owner.animator?.start()
    }
}
