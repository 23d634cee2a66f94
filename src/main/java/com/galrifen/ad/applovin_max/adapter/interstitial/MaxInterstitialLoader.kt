/*
 * Loads an AppLovin MAX interstitial for the mediator. load runs the same checks as the banner
 * loader, in the same order, each reporting code 3 on failure. It then builds a MaxInterstitialAd
 * with adapterName as the unit id, attaches a MaxInterstitialListener and starts loading. Unlike
 * the banner listener, this listener makes and reports a new adapter on every successful load and
 * passes every load failure on to the mediator.
 */
package com.galrifen.ad.applovin_max.adapter.interstitial

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig

class MaxInterstitialLoader(
    private val activityProvider: (() -> Activity?)?,
) : AdAdapter {

    override fun load(
        context: Context?,
        config: AdAdapterConfig?,
        listener: AdAdapter.AdAdapterListener?
    ) {
        // A null config also fails here, since isNullOrEmpty is true for null, and that keeps the
        // !! below from throwing.
        if (context == null || config?.adapterName.isNullOrEmpty()) {
            listener?.onError(3, "no ad filled")
            return
        }

        if (!AppLovinSdk.getInstance(context).isInitialized) {
            listener?.onError(3, "sdk not initialized")
            return
        }
        if (com.didiglobal.booster.instrument.c.getNetworkTypeName(context) == "no_net") {
            listener?.onError(3, "not net work")
            return
        }
        // The provider's activity wins; otherwise the context is used only if it is itself an
        // Activity.
        val activity = (activityProvider?.invoke() ?: context) as? Activity

        if (activity == null) {
            listener?.onError(3, "no ad filled")
            return
        }

        // Each load call creates a new SDK object with its own listener, so calls do not share
        // state.
        val interstitialAd = MaxInterstitialAd(config!!.adapterName!!, activity)
        interstitialAd.setListener(MaxInterstitialListener(interstitialAd, listener, config, activity))
        interstitialAd.loadAd()
    }

    private class MaxInterstitialListener(
        private val ad: MaxInterstitialAd,
        private val listener: AdAdapter.AdAdapterListener?,
        private val config: AdAdapterConfig?,
        private val activity: Activity
    ) : MaxAdListener {
        /**
         * Replaced on each onAdLoaded, so later events always carry the most recently built
         * adapter, or null before the first load.
         */
        private var adapter: MaxInterstitialAdapter? = null

        override fun onAdLoaded(maxAd: MaxAd?) {
            adapter = MaxInterstitialAdapter(ad, config?.extras, activity)
            listener?.onAdsLoaded(listOf(adapter))
        }

        // A display is reported as the impression
        override fun onAdDisplayed(maxAd: MaxAd?) {
            listener?.onAdClicked(adapter)
        }

        /**
         * Closing the interstitial is reported as a dismissal with false.
         */
        override fun onAdHidden(maxAd: MaxAd?) {
            listener?.onAdDismissed(adapter, false)
        }

        /**
         * An SDK click is forwarded to the mediator listener as onAdLoaded.
         */
        override fun onAdClicked(maxAd: MaxAd?) {
            listener?.onAdLoaded(adapter)
        }

        override fun onAdLoadFailed(tag: String?, error: MaxError?) {
            // Falls back to code 3 and the generic message when the SDK passes no error.
            listener?.onError(
                error?.code ?: 3,
                error?.message ?: "no ad filled"
            )
        }

        override fun onAdDisplayFailed(maxAd: MaxAd?, error: MaxError?) {
        }
    }
}
