package com.galrifen.player.ui.fragment

import android.animation.ValueAnimator
import com.nightonke.wowoviewpager.Animation

class GuideListAnimationListener(
    animations: List<Animation.b>
) : ValueAnimator.AnimatorUpdateListener {
    private val animations: List<Animation.b>
    /**
     * animatedValue must be a Float, or the cast throws. The same progress drives every animation
     * in the list.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        for (anim in animations) anim.b(0, progress, false)
    }

    init {
        this.animations = animations
    }
}
