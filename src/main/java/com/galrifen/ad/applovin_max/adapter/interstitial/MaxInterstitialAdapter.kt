/*
 * Wraps a loaded MaxInterstitialAd as the mediator's interstitial object, with fixed network,
 * format and unit strings and a random id made for each instance; getOriginal hands back the SDK
 * object itself.
 */
package com.galrifen.ad.applovin_max.adapter.interstitial

import android.app.Activity
import android.content.Context
import com.applovin.mediation.ads.MaxInterstitialAd
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject
import java.lang.ref.WeakReference
import java.util.UUID

class MaxInterstitialAdapter(
    private val interstitialAd: MaxInterstitialAd,
    private val adConfig: AdExtras?,
    activity: Activity,
) : InterstitialAdObject {
    private val adId: String = UUID.randomUUID().toString()

    /**
     * The activity is held weakly, so the adapter does not keep it alive after it finishes.
     */
    private var activityRef: WeakReference<Activity?> = WeakReference(activity)
    override fun getId(): String {
        return adId
    }

    override fun getPlatform(): String {
        return ""
    }

    override fun getAction(): String {
        return ""
    }

    override fun getFormat(): String {
        return "interstitial"
    }

    override fun getNetworkName(): String {
        return "applovin"
    }

    override fun getRequest(): AdRequest2? {
        // Returns null when the extras or their values are null; otherwise a new AdRequest2 whose
        // params are those values.
        return if (adConfig?.values == null) {
            null
        } else {
            val r = AdRequest2()
            r.params = adConfig.values
            r
        }
    }

    override fun getOriginal(): Any {
        return interstitialAd
    }

    /**
     * A constant string, not the MAX unit id the loader passed to MaxInterstitialAd.
     */
    override fun getAdUnitId() = "com.applovin.sdk"

    override fun showAd(context: Context?) {
    }
}
