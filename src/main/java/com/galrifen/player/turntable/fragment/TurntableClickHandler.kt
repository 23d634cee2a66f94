/*
 * Routes a click to one of five TurntableFragment actions chosen by kind, 0 to 4, so a single
 * class serves every button wired in initEvent.
 */
package com.galrifen.player.turntable.fragment

import android.view.View

class TurntableClickHandler(
    val kind: Int,
    val fragment: TurntableFragment
): Function1<View, Unit> {
    override fun invoke(p1: View) {
        when (kind) {
            0 -> fragment.onBackPressed()
            1 -> fragment.toGamePage()
            2 -> fragment.showRotateAnimator()
            3 -> fragment.showRewardVideo()
            4 -> fragment.shareApp()
            else -> TODO()
        }
    }

}
