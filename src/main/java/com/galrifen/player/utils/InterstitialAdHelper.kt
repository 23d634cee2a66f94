package com.galrifen.player.utils

/**
 * Interstitials shown around the video screens.
 */
object InterstitialAdHelper {
    /** Requests the placement's interstitial unless one is ready; AdUtils skips premium users. */
    fun preloadVideoInterstitial(placement: String) {
        if (!AdUtils.isAdReady(placement)) AdUtils.loadAd(placement)
    }
}
