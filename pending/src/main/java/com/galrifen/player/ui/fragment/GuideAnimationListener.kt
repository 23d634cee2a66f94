package com.galrifen.player.ui.fragment

import android.animation.ValueAnimator
import com.nightonke.wowoviewpager.Animation

class GuideAnimationListener(duration: Long, delay: Long?, animations: List<Animation.b>):
    ValueAnimator.AnimatorUpdateListener {
    val animations: List<Animation.b>

    /**
     * The animator must produce Float values, as ofFloat does, or the cast throws. Each animation
     * is driven with that progress.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        for (anim in animations) {
            anim.b(0, progress, false)
        }
    }

    init {
        this.animations = animations
    }
}
