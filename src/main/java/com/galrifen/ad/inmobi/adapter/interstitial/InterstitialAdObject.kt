/*
 * Wraps a loaded InMobi interstitial as the mediator's interstitial ad object. It returns fixed
 * format, network and unit identifiers and a fresh random id per wrapper. getOriginal hands back
 * the InMobi object itself.
 */
package com.galrifen.ad.inmobi.adapter.interstitial

import android.content.Context
import com.inmobi.ads.InMobiInterstitial
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject
import java.util.UUID

class InterstitialAdObject(val interstitialAd: InMobiInterstitial, val requestParams: AdExtras?): InterstitialAdObject {

    val uuid = UUID.randomUUID().toString()

    override fun getId(): String {
        return uuid
    }

    override fun getAction(): String {
        return ""
    }

    override fun getPlatform(): String {
        return ""
    }

    override fun getFormat(): String {
        return "interstitial"
    }

    override fun getNetworkName(): String {
        return "inmobi_sdk"
    }

    override fun getAdUnitId(): String {
        return "com.inmobi.sdk"
    }

    override fun getRequest(): AdRequest2? {
        // Unlike the banner wrapper, no unit id is set here, and null is returned when the extras
        // or their values are absent.
        return if(requestParams != null && requestParams.values != null) {
            AdRequest2().also {
                it.params = requestParams.values
            }
        } else {
            null
        }
    }

    override fun getOriginal(): Any {
        return interstitialAd
    }

    override fun showAd(context: Context) {
    }
}
