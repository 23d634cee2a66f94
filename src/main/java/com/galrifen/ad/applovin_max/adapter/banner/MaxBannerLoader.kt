/*
 * Loads an AppLovin MAX banner or MREC for the mediator. load runs its checks in order: context
 * and unit name, SDK initialized, network, then activity. Any failure reports code 3 with a
 * message and stops. It then reads banner_height from the JSON in config.appId to choose the
 * format and layout height, attaches a MaxBannerListener and starts the load. The listener builds
 * the MaxBannerAdapter only on the first successful load, routes later SDK events through that
 * same instance, and reports only the first load failure, after which refreshing stops.
 */
package com.galrifen.ad.applovin_max.adapter.banner

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import org.json.JSONObject

/**
 * Optional supplier that is tried before the context; when it is absent or returns null, the
 * context itself must be an Activity.
 */
class MaxBannerLoader(
    private val activityProvider: (() -> Activity?)?,
) : AdAdapter {
    override fun load(
        context: Context?,
        config: AdAdapterConfig?,
        listener: AdAdapter.AdAdapterListener?
    ) {
        // adapterName serves as the MAX ad unit id; a null config also ends here, since
        // isNullOrEmpty is true for null.
        if (context == null || config?.adapterName.isNullOrEmpty()) {
            listener?.onError(3, "no ad filled")
            return
        }
        if (!AppLovinSdk.getInstance(context).isInitialized) {
            listener?.onError(3, "sdk not initialized")
            return
        }
        // When the reported network type name is "no_net", nothing is requested.
        if (com.didiglobal.booster.instrument.c.getNetworkTypeName(context) == "no_net") {
            listener?.onError(3, "not net work")
            return
        }
        val activity = (activityProvider?.invoke() ?: context) as? Activity

        if (activity == null) {
            listener?.onError(3, "no ad filled")
            return
        }

        // appId holds the JSON config string here; the same string goes to the adapter, which
        // parses it again in showBanner.
        val adJson = config?.appId
        var json: JSONObject? = null
        if (adJson != null && adJson.startsWith("{")) {
            try {
                json = JSONObject(adJson)
            } catch (e: Exception) {
                Log.w("JsonParser", "parseJson: ${e.localizedMessage}")
            }
        }
        // Exactly 50 selects BANNER; any other value, such as 90 or 250, selects MREC.
        val height = json?.optInt("banner_height", 50) ?: 50
        // The !! operators cannot throw here because the empty-name check above has already
        // returned.
        val adView = MaxAdView(
            config!!.adapterName!!,
            if (height == 50) MaxAdFormat.BANNER else MaxAdFormat.MREC,
            activity
        )
        adView.setListener(MaxBannerListener(adView, listener, config, context, height))
        // Layout params are set before loading: full width, and the configured height converted
        // from dp to px.
        adView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            AppLovinSdkUtils.dpToPx(context, height)
        )
        adView.loadAd()
    }

    private class MaxBannerListener(
        private val view: MaxAdView,
        private val listener: AdAdapter.AdAdapterListener?,
        private val config: AdAdapterConfig?,
        context: Context?,
        bannerHeight: Int
    ) : MaxAdViewAdListener {
        /**
         * Auto-refresh calls onAdLoaded again on the same view, so this flag limits adapter
         * creation to the first load.
         */
        private var ready = true
        private var failureReported = false
        /**
         * Stays null until the first load, so a collapse or click before that passes null to the
         * listener.
         */
        private var adapter: MaxBannerAdapter? = null


        override fun onAdLoaded(maxAd: MaxAd?) {
            // Auto refresh loads again; only the first load is reported.
            if (ready) {
                ready = false
                adapter = MaxBannerAdapter(view, config?.extras, maxAd, config?.appId, listener)
                listener?.onAdsLoaded(listOf(adapter))
            }
        }

        override fun onAdDisplayed(ad: MaxAd?) {
        }

        override fun onAdClicked(ad: MaxAd?) {
            // An SDK click is forwarded to the mediator listener as onAdLoaded, carrying the
            // stored adapter.
            listener?.onAdLoaded(adapter)
        }

        override fun onAdHidden(ad: MaxAd?) {
        }

        override fun onAdLoadFailed(tag: String?, error: MaxError?) {
            Log.d("applovinSdk", "banner load fail: ${error?.waterfall}")
            // Once set, failureReported is never reset, so later failures are only logged, even
            // after a success.
            if (!failureReported) {
                // Stop the failed view from refreshing any further
                view.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                view.stopAutoRefresh()
                // Falls back to code 3 and the generic message when the SDK passes no error.
                listener?.onError(
                    error?.code ?: 3,
                    error?.message ?: "no ad filled"
                )
                failureReported = true
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        }

        override fun onAdExpanded(ad: MaxAd?) {
        }

        override fun onAdCollapsed(ad: MaxAd?) {
            // A collapse is reported as a dismissal with false.
            listener?.onAdDismissed(adapter, false)
        }
    }
}
