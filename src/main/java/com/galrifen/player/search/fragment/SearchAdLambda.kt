/*
 * Adapts a no-argument callback into a call that tells NativeAdManager the native ad closed,
 * passing the fragment's activity.
 */
package com.galrifen.player.search.fragment

import androidx.fragment.app.Fragment
import com.galrifen.player.ad.NativeAdManager

class SearchAdLambda(private val f: Fragment) : () -> Unit {
    override fun invoke() {
        NativeAdManager.onNativeAdClosed(f.requireActivity())
    }
}
