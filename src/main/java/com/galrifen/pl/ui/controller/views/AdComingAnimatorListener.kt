/*
 * Shows the ad countdown view when an animation ends and starts its countdown timer.
 */
package com.galrifen.pl.ui.controller.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class AdComingAnimatorListener(private val view: AdComingView, private val seconds: Int) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        view.visibility = View.VISIBLE
        // Passes the seconds converted to milliseconds (5 gives 5000) and a 1000 interval, and
        // stores the started timer on the view.
        view.countDownTimer = AdCountDownTimer(
            view, seconds,
            seconds * 1000L, 1000,
        ).apply { start() }
    }
}
