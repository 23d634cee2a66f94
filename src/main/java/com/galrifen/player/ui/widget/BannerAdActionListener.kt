/*
 * On any ad action, whether or not it came from closing, refreshes the banner ad object and then
 * runs the optional callback.
 */
package com.galrifen.player.ui.widget

import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject

class BannerAdActionListener(
    private val adObject: BannerAdObject,
    view: SkinBannerAdView,
    private val callback: (() -> Unit)?,
) : NativeAdView.NativeAdActionListener {

    override fun onAction(byClose: Boolean) {
        adObject.refresh()
        callback?.invoke()
    }
}
