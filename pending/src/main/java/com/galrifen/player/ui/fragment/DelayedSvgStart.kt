/*
 * Callable that, when invoked, posts a WeakGuideHideRunnable wrapping itself to the fragment's SVG
 * animation view, delayed 800 ms; the `!!` throws if the fragment has no view.
 */
package com.galrifen.player.ui.fragment

import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.ui.SVGAnimationView

class DelayedSvgStart(val fragment: MainFragment) : (() -> Unit) {
    override operator fun invoke() {
        fragment.view!!.findViewById<SVGAnimationView>(R.id.na)?.postDelayed(
            WeakGuideHideRunnable(this),
             800L
        )
    }
}
