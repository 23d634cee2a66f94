/*
 * Pairs a Mintegral interstitial handler with the request extras, so the mediation layer can
 * identify the ad, read back its request and reach the handler through getOriginal.
 */
package com.galrifen.ad.mintegral.adapter.interstitial

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject
import java.util.UUID

class MintegralInterstitialAd(
    private val interstitialAd: MBNewInterstitialHandler,
    private val adData: AdExtras?
) : InterstitialAdObject {

    /**
     * A random UUID per instance, so every wrapper has its own id.
     */
    private val instanceId: String = UUID.randomUUID().toString()

    override fun getId() = instanceId

    /**
     * Null when there are no extras or their values are null. Otherwise each call builds a new
     * request that carries those values as params.
     */
    override fun getRequest() =
        adData?.values?.let { AdRequest2().apply { params = it } }

    override fun getAction() = ""
    override fun getFormat() = "interstitial"
    override fun getNetworkName() = "mintegral"
    override fun getAdUnitId() = "com.mbridge.msdk"
    override fun getOriginal() = interstitialAd
    override fun getPlatform() = ""

    override fun showAd(context: Context) {
    }
}
