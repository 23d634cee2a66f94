package com.galrifen.player.turntable.widget

import android.animation.ValueAnimator

class ParticleUpdateListener(val holder: ParticleView) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val view = holder
        // animatedValue must be a Float, or this cast throws.
        val scale = animation.animatedValue as Float
        view.scaleRibbonBitmaps(scale)
        val ratio = animation.animatedFraction
        // move each ribbon by its velocity, then accelerate it
        for (item in view.ribbons) {
            item.x += item.vX
            item.y += item.vY
            item.vX += item.aX * ratio
            // Vertical acceleration is weighted from 1x at the start to 3x at the end, and
            // horizontal from 0x to 1x.
            item.vY += item.aY * (2 * ratio + 1)
        }
        holder.invalidate()
    }
}
