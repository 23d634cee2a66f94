/*
 * Passes the SDK's interstitial callbacks for one shown ad to that ad's mediator listener: a as
 * loaded, b as clicked, d as dismissed with false.
 */
package com.galrifen.ad.torrono.adapter.interstitial

import com.torrono.sdk.callback.c
import com.torrono.sdk.statics.ErrorCode

class TorroNoInterstitialListener(private val ad: TorroNoInterstitialAd) : c {

    override fun a() {
        ad.listener?.onAdLoaded(ad)
    }

    override fun b() {
        ad.listener?.onAdClicked(ad)
    }

    override fun c(error: ErrorCode?) {
    }

    override fun d() {
        ad.listener?.onAdDismissed(ad, false)
    }

    override fun e() {
    }
}
