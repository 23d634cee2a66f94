package com.galrifen.ad.torrono.adapter.interstitial

import android.content.Context
import com.torrono.sdk.builder.AdBuilder
import com.torrono.sdk.builder.b
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.galrifen.ad.mediator.publish.adobject.InterstitialAdObject
import java.util.UUID

class TorroNoInterstitialAd(
    val context: Context,
    val adapterData: AdAdapterConfig?,
    @JvmField val listener: AdAdapterListener?
) : InterstitialAdObject {

    /**
     * Lazy, so the builder is created only on the first read of sdkBuilder, not when the ad object
     * is constructed. adapterName may be null here.
     */
    private val builder = lazy { b(context, adapterData?.adapterName) }

    val sdkBuilder: b
        get() = builder.value

    /**
     * A fresh random UUID per instance, so two ad objects never share an id, even for the same
     * unit.
     */
    private val uuid = UUID.randomUUID().toString()
    override fun getId(): String = uuid
    override fun getAdUnitId(): String = "com.torrono.sdk"
    override fun getPlatform(): String = ""
    override fun getNetworkName(): String = "torrono"

    override fun getOriginal(): Any? = null
    override fun getAction(): String = ""

    override fun getFormat(): String = "interstitial"
    override fun getRequest(): AdRequest2? {
            // Null when there are no extras. Otherwise every read builds a new AdRequest2 whose
            // params are the extras' values.
            return adapterData?.extras?.values?.let {
                AdRequest2().apply {
                    params = it
                }
            }
        }

    /**
     * Shows the loaded ad in the SDK's full-screen activity, whose events go to this ad's listener (kept under this ad's
     * id: the unit's next load, which may start at once, registers its own load callback under the unit id).
     */
    override fun showAd(context: Context) {
        b.h[uuid] = TorroNoInterstitialListener(this)
        AdBuilder(context, uuid).showAd(sdkBuilder.adContent)
    }

}
