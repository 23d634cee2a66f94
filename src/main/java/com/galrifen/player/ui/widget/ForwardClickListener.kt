package com.galrifen.player.ui.widget

import android.view.View

/**
 * Hands a click on one view on to another, so a tap on the area around an ad acts on the ad.
 */
class ForwardClickListener(private val target: View) : View.OnClickListener {
    override fun onClick(v: View) {
        target.performClick()
    }
}
