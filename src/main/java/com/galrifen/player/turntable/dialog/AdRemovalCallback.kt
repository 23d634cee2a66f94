/*
 * Listens for a native ad action and then removes the given ad view from the dialog's R.id.b6
 * container.
 */
package com.galrifen.player.turntable.dialog

import android.view.View
import android.widget.FrameLayout
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.AdObject

class AdRemovalCallback(private val dialog: TurntableRewardDialog, private val adObject: AdObject,
                        private val view: View) : NativeAdView.NativeAdActionListener {

    override fun onAction(autoInstall: Boolean) {
        // requireView() throws if the dialog's view is gone, so this only works while the dialog
        // still has its view.
        dialog.requireView().findViewById<FrameLayout>(R.id.b6).removeView(view)
    }
}
