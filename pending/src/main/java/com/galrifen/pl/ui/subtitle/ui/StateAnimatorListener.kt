/*
 * When an animator starts, this sets the dialog's R.id.ab8 text to the dialog's successText, so
 * the new text appears as the animation begins.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.TextView
import com.veltetor.videoplaymd.R

internal class StateAnimatorListener(private val dialogHolder: ScanStatusVideosCoroutine) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        super.onAnimationStart(animation)
        dialogHolder.dialog.findViewById<TextView>(R.id.ab8).text = dialogHolder.dialog.successText
    }
}
