/*
 * Turns view-model event payloads into TurntableFragment updates: kind 0 animates the credit
 * counter to the new total, with null read as 0, and kind 1 formats the payload into the acn text.
 */
package com.galrifen.player.turntable.fragment

import android.widget.TextView
import com.veltetor.videoplaymd.R

class TurntableEventHandler(
    val kind: Int,
    val fragment: TurntableFragment
): Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                fragment.showCreditsAddAnimator(p1 as Int? ?: 0)
            }
            1 -> fragment.requireView().findViewById<TextView>(R.id.acn).text = fragment.getString(
                R.string.z5,
                p1 as Int?
            )
            else -> TODO()
        }
    }

}
