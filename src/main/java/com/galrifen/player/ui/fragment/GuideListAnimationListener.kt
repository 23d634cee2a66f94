/*
 * Forwards each animator frame to a list of ViewAnimation objects by casting the animated value to
 * Float and passing it as progress to each animation's play call.
 */
package com.galrifen.player.ui.fragment

import android.animation.ValueAnimator
import com.nightonke.wowoviewpager.Animation.ViewAnimation

class GuideListAnimationListener(
    animations: List<ViewAnimation>
) : ValueAnimator.AnimatorUpdateListener {
    private val animations: List<ViewAnimation>
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        for (anim in animations) anim.play(0, progress, false)
    }

    init {
        this.animations = animations
    }
}
