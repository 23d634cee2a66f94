/*
 * Runnable that fades the na animation view to transparent over 400 ms, then hides it and calls
 * onShownWeakGuide on the owner's MainViewModel.
 */
package com.galrifen.player.ui.fragment

import androidx.core.view.isVisible
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.player.ui.viewmodel.MainViewModel

class WeakGuideHideRunnable(private val ownerRef: MainFragment.DelayedSvgStart) :
    Runnable {
    override fun run() {
        ownerRef.owner
            .view!!
            .findViewById<SVGAnimationView>(R.id.na)
            ?.apply {
                // Hiding and onShownWeakGuide sit in the end action, so they run only after the
                // fade ends normally.
                animate()?.alpha(0f)?.setDuration(400)?.withEndAction {
                    isVisible = false

                    (ownerRef.owner.vm() as MainViewModel).onShownWeakGuide()
                }?.start()
            }
    }

}
