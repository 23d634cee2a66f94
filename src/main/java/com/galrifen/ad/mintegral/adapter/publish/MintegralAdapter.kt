package com.galrifen.ad.mintegral.adapter.publish

import android.content.Context
import android.text.TextUtils
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory
import com.galrifen.ad.mintegral.adapter.banner.MintegralBannerAdapter
import com.galrifen.ad.mintegral.adapter.interstitial.MintegralInterstitialLoader
import com.galrifen.ad.mintegral.adapter.native_.MintegralNativeLoader

/**
 * Hands out the Mintegral loaders by format. Only network "mintegral" with a non-empty format gets
 * an adapter; the two native formats share one loader.
 */
class MintegralAdapter(context: Context, appId: String, appKey: String) : AdAdapterFactory {

    override fun createAdapter(network: String?, format: String?): AdAdapter? {
        if (network != "mintegral" || TextUtils.isEmpty(format)) return null
        return when (format) {
            "banner" -> MintegralBannerAdapter()
            "interstitial" -> MintegralInterstitialLoader()
            "native", "native_banner" -> MintegralNativeLoader()
            else -> null
        }
    }
}
