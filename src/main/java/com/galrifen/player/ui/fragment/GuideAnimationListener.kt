/*
 * Forwards each frame of a ValueAnimator to a list of ViewAnimation objects, passing the
 * animator's float value as the progress for every animation's play call.
 */
package com.galrifen.player.ui.fragment

import android.animation.ValueAnimator
import com.nightonke.wowoviewpager.Animation.ViewAnimation

class GuideAnimationListener(duration: Long, delay: Long?, animations: List<ViewAnimation>):
    ValueAnimator.AnimatorUpdateListener {
    val animations: List<ViewAnimation>

    /**
     * The animator must produce Float values (for example one built with ofFloat), because the
     * cast throws ClassCastException otherwise; every animation gets the same progress, such as
     * 0.5 halfway through.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        for (anim in animations) {
            anim.play(0, progress, false)
        }
    }

    init {
        this.animations = animations
    }
}
