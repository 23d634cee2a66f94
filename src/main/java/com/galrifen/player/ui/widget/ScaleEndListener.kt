/*
 * Provides an animator listener whose end callback takes no action.
 */
package com.galrifen.player.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ScaleEndListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {}
}
