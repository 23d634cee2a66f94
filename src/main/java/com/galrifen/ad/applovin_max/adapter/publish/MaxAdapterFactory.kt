/*
 * Sets up and starts the AppLovin SDK as soon as the factory is constructed. It then returns a
 * loader for each supported format when asked for the applovin network. The interstitial, reward
 * and banner loaders get the activity provider; the native loader takes none. Initialization is
 * not awaited, so a native load made before it finishes fails its own SDK check.
 */
package com.galrifen.ad.applovin_max.adapter.publish

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.galrifen.ad.applovin_max.adapter.banner.MaxBannerLoader
import com.galrifen.ad.applovin_max.adapter.interstitial.MaxInterstitialLoader
import com.galrifen.ad.applovin_max.adapter.native_.MaxNativeAdLoaderAdapter
import com.galrifen.ad.applovin_max.adapter.reward.AppLovinRewardLoader
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory

class MaxAdapterFactory(
    context: Context,
    showLog: Boolean,
    activityProvider: () -> Activity?,
) : AdAdapterFactory {

    private val activityProvider = activityProvider

    init {
        AppLovinSdk.getInstance(context).apply {
            mediationProvider = "max"
            settings.apply {
                isMuted = true
            }
            settings.setVerboseLogging(showLog)
        }

        AppLovinSdk.getInstance(context).initializeSdk(SdkInitListener)
        AppLovinSdk.getInstance(context).settings.apply {
            isMuted = true
        }
    }

    /**
     * Nothing runs when initialization completes.
     */
    object SdkInitListener : AppLovinSdk.SdkInitializationListener {
        override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        }
    }

    override fun createAdapter(
        network: String?,
        format: String?
    ): AdAdapter? {
        // Any other network, or a null or empty format, gives null, as does an unknown format.
        // native_banner shares the native loader.
        if (network != "applovin" || TextUtils.isEmpty(format))
            return null
        return when(format) {
            "interstitial" -> {
                MaxInterstitialLoader(activityProvider)
            }
            "reward" -> {
                AppLovinRewardLoader(activityProvider)
            }
            "native", "native_banner" -> {
                MaxNativeAdLoaderAdapter()
            }
            "banner" -> {
                MaxBannerLoader(activityProvider)

            }
            else -> null
        }
    }
}
