/*
 * When invoked, passes the owner's activity to NativeAdManager.onNativeAdClosed; requireActivity
 * throws if the owner is detached.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.player.ad.NativeAdManager

class ShowAdAction(private val ownerRef: MainActivityHolder) :
    () -> Unit {
    override fun invoke() {
        NativeAdManager.onNativeAdClosed(ownerRef.owner.requireActivity())
    }

}
