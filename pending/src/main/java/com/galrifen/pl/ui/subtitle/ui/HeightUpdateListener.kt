/*
 * Resizes the dialog's R.id.t2 layout on each animation frame: it writes the animated Int into the
 * height of the layout params and then requests a layout so the new height takes effect.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.animation.ValueAnimator
import android.widget.LinearLayout
import com.veltetor.videoplaymd.R

internal class HeightUpdateListener(private val dialogHolder: ScanStatusVideosCoroutine) : ValueAnimator.AnimatorUpdateListener{
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val layoutParams = dialogHolder.dialog.findViewById<LinearLayout>(R.id.t2).layoutParams
        // The animator must produce Int values, or this cast throws.
        layoutParams.height = animation?.animatedValue as Int
        dialogHolder.dialog.findViewById<LinearLayout>(R.id.t2).requestLayout()
    }
}
