/*
 * Presents a Vungle native MREC ad to the mediation layer as a banner ad object. On first
 * construction it uses reflection to read the play-operations map kept in the Vungle singleton,
 * and stores it in a companion field shared by all instances. Both binding paths reuse the cached
 * native ad or fetch one on demand, then render its view into a container after detaching it from
 * any earlier parent. refresh finishes the display and drops the cache, so the next bind fetches
 * again. Fetch failures and SDK errors reach the adapter listener as errors.
 */
package com.galrifen.ad.vungle.adapter.mrec

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.BannerAdView
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import com.vungle.warren.AdConfig
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleNativeAd
import com.vungle.warren.error.VungleException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class VungleMrecAd(
    private val unitId: String,
    private val adData: AdExtras?,
    private val listener: AdAdapter.AdAdapterListener?
) : BannerAdObject {

    init {
        // Only the first instance performs the lookup; later instances reuse the stored map.
        // _instance is read as a static field, which is why the receiver is null.
        if (loadedPlacements == null) {
            // Vungle keeps its play operations in a private map of its singleton
            val playOperationsField =
                Vungle::class.java.getDeclaredField("playOperations")
            playOperationsField.isAccessible = true
            val instanceField = Vungle::class.java.getDeclaredField("_instance")
            instanceField.isAccessible = true
            val `object` = playOperationsField[instanceField[null]]
            loadedPlacements = `object`
                    as ConcurrentHashMap<String, Boolean>
        }
    }

    private val requestId = UUID.randomUUID().toString()
    private var nativeAd: VungleNativeAd? = null

    companion object {
        private var loadedPlacements: ConcurrentHashMap<String, Boolean>? = null
    }

    override fun getId(): String {
        return requestId
    }

    override fun getAction(): String {
        return ""
    }

    override fun getFormat(): String {
        return "banner"
    }

    override fun getNetworkName(): String {
        return "vungle"
    }

    override fun getAdUnitId(): String {
        return "com.vungle.ads"
    }

    override fun getRequest(): AdRequest2? {
        // Returns a request only when extras and their values exist, carrying those values as
        // params; otherwise returns null.
        if (adData?.values != null) {
            val request = AdRequest2()
            request.params = adData.values
            return request
        }
        return null
    }

    override fun getOriginal(): Any? {
        return nativeAd
    }

    override fun getPlatform(): String {
        return ""
    }

    /**
     * Clearing nativeAd makes the next bindBanner or showBanner call fetch a fresh ad.
     */
    override fun refresh() {
        if (nativeAd != null) {
            nativeAd!!.finishDisplayingAd()
        }
        nativeAd = null
    }

    override fun bindBanner(context: Context, adView: BannerAdView) {
        var ad = nativeAd
        if (ad == null) {
            ad = loadNativeAd()
        }
        // If the fetch still yields nothing, code 3 goes to the listener and nothing is rendered.
        if (ad == null) {
            if (listener != null) {
                listener.onError(3, "no ad filled")
            }
            return
        }
        ad.setAdVisibility(true)
        // If the layout lacks this container, nothing is rendered and no close handler is set,
        // although visibility has already been set to true above.
        val container = adView.findViewById<FrameLayout>(R.id.b_)
        if (container != null) {
            container.removeAllViews()
            val adView1 = ad.renderNativeView()
            // A view can have only one parent, and adding it while it is attached elsewhere
            // throws, so it is detached first.
            val parent = adView1.parent
            if (parent is ViewGroup) {
                parent.removeView(adView1)
            }
            container.addView(adView1)
            val closeButton = adView.findViewById<View>(R.id.b3)
            // Closing tells the listener about a dismissal that is not an error, then hides the
            // banner view.
            closeButton?.setOnClickListener {
                if (listener != null) {
                    listener.onAdDismissed(this@VungleMrecAd, false)
                }
                adView.onAdHidden()
            }
        }
    }

    /**
     * Follows the same fetch and detach steps as bindBanner, but renders straight into the given
     * container and sets up no close button.
     */
    override fun showBanner(context: Context, container: FrameLayout) {
        var ad = nativeAd
        if (ad == null) {
            ad = loadNativeAd()
        }
        if (ad == null) {
            if (listener != null) {
                listener.onError(3, "no ad filled")
            }
            return
        }
        ad.setAdVisibility(true)
        container.removeAllViews()
        val adView = ad.renderNativeView()
        val parent = adView.parent
        if (parent is ViewGroup) {
            parent.removeView(adView)
        }
        container.addView(adView)
    }

    /**
     * Requests an MREC-sized native ad for unitId and caches it in nativeAd. The result is null
     * when Vungle returns none.
     */
    private fun loadNativeAd(): VungleNativeAd? {
        val adConfig = AdConfig()
        adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC)
        nativeAd =
            Vungle.getNativeAd(unitId, null, adConfig, object : PlayAdCallback {
                override fun creativeId(creativeId: String) {}
                override fun onAdEnd(id: String, completed: Boolean, isCTAClicked: Boolean) {}
                override fun onAdEnd(id: String) {}
                override fun onAdStart(id: String) {}
                override fun onAdLeftApplication(id: String) {}
                override fun onAdRewarded(id: String) {}
                override fun onAdViewed(id: String) {
                    if (listener != null) {
                        listener.onAdClicked(this@VungleMrecAd)
                    }
                }

                override fun onAdClick(id: String) {
                    if (listener != null) {
                        listener.onAdLoaded(this@VungleMrecAd)
                    }
                }

                // If the exception is missing, this falls back to code 3 and the no-fill message.
                override fun onError(id: String, exception: VungleException?) {
                    if (listener != null) {
                        listener.onError(
                            exception?.exceptionCode ?: 3,
                            exception?.message ?: "no ad filled"
                        )
                    }
                }
            })
        // After each fetch, marks the unit as false in the shared play-operations map, whether or
        // not an ad came back.
        loadedPlacements?.put(unitId, false)
        return nativeAd
    }

}
