/*
 * Hides the R.id.amr animation view as soon as the listened animation starts; the fragment's view
 * must still exist then, or the !! throws.
 */
package com.galrifen.player.transfer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.ui.SVGAnimationView

class LoadingAnimListener(private val owner: TransferReceiveFragment) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        owner.view!!.findViewById<SVGAnimationView>(R.id.amr).visibility =
            View.GONE
    }
}
