/*
 * Wraps one loaded InMobi native ad as the mediator's native ad object and fills a NativeAdView
 * from it. bindNativeView moves the content view into the ad view, posts a view task for the
 * container, and shows each text or icon only when the ad supplies it. notifyImpression, called
 * from the SDK event listener, reports to the mediator listener and to the bound view at most once
 * per instance. destroy unregisters and releases the SDK object, after which binding does nothing.
 */
package com.galrifen.ad.inmobi.adapter.adnative

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.inmobi.ads.InMobiNative
import com.veltetor.videoplaymd.R
import com.galrifen.ad.inmobi.adapter.publish.InMobiSdkManager
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject
import com.squareup.picasso.Picasso
import unnamed.AdClickListener
import java.util.UUID

class InMobiNativeAd(
    @JvmField var nativeAd: InMobiNative?,
    private val adapterData: AdAdapterConfig?,
    val listener: AdAdapterListener?
) : NativeAdObject {
    /**
     * Made once per instance, so getId stays the same for the ad's lifetime and differs between
     * ads.
     */
    private val uuid = UUID.randomUUID().toString()
    override fun getId(): String = uuid
    override fun getAdUnitId(): String = "com.inmobi.sdk"
    override fun getPlatform(): String = ""
    override fun getNetworkName(): String = "inmobi_sdk"
    override fun getOriginal(): Any? = nativeAd

    override fun getAction(): String = "-1"
    override fun getFormat(): String = "native"
    /**
     * Always returns a request, even with no config: unitId then stays null, and params is set
     * only when extras exist.
     */
    override fun getRequest(): AdRequest2? {
            val config = adapterData?.extras
            return AdRequest2().apply {
                unitId = adapterData?.placementId
                config?.values?.let { params = it }
            }
        }

    private var adView: NativeAdView? = null
    /**
     * Guards notifyImpression so its reports go out once, however many SDK events call it.
     */
    private var impressionReported = false

    override fun bindNativeView(context: Context?, adView: NativeAdView) {
        val ad = this.nativeAd ?: return
        // Nothing is bound, and the stored view is not replaced, unless a context is given and the
        // SDK says the ad is ready.
        if (context == null || ad.isReady.not()) {
            return
        }
        // Kept so notifyImpression can call onAdShown later; if that runs before any bind, the
        // view is never told.
        this.adView = adView

        val adViewContent = adView.findViewById<View>(R.id.ba)

        if (adViewContent != null) {
            // A view can have only one parent, so addView would throw if the content were still
            // attached; clearing the ad view detaches a direct child, and clearing the content's
            // own parent detaches it when it sat deeper.
            adView.removeAllViews()
            (adViewContent.parent as ViewGroup?)?.removeAllViews()
            adView.addView(adViewContent)
            adView.setOnClickListener(null)
            adView.visibility = View.VISIBLE

            val container = adView.findViewById<ViewGroup>(R.id.b_)
            container?.apply {
                removeAllViews()
                // View.post queues the task on the UI thread, so it runs after this method
                // returns.
                post(InMobiNativeViewTask(this, this@InMobiNativeAd, adView, this))
            }

            val adIcon = adView.findViewById<ImageView>(R.id.az)
            val title = adView.findViewById<TextView>(R.id.b8)
            val description = adView.findViewById<TextView?>(R.id.b0)
            val callToAction = adView.findViewById<TextView?>(R.id.b1)
            val advertising = adView.findViewById<ViewGroup?>(R.id.b2)
            adView.findViewById<View>(R.id.b3)?.setOnClickListener(
                InMobiNativeClickListener(
                    this,
                    adView
                )
            )

            if (TextUtils.isEmpty(nativeAd?.adTitle).not()) {
                title?.apply {
                    visibility = View.VISIBLE
                    text = nativeAd?.adTitle
                    setOnClickListener(AdClickListener(0, this@InMobiNativeAd))
                }
            } else {
                // INVISIBLE keeps the field's layout space, unlike the icon below, which is set
                // GONE and collapses.
                title?.visibility = View.INVISIBLE
            }

            if (TextUtils.isEmpty(nativeAd?.adDescription).not()) {
                description?.apply {
                    visibility = View.VISIBLE
                    text = nativeAd?.adDescription
                    setOnClickListener(AdClickListener(1, this@InMobiNativeAd))
                }
            } else {
                description?.visibility = View.INVISIBLE
            }
            if (TextUtils.isEmpty(nativeAd?.adCtaText).not()) {
                callToAction?.apply {
                    visibility = View.VISIBLE
                    text = nativeAd?.adCtaText
                    setOnClickListener(AdClickListener(2, this@InMobiNativeAd))
                }
            } else {
                callToAction?.visibility = View.INVISIBLE
            }

            if (TextUtils.isEmpty(nativeAd?.adIconUrl).not()) {
                adIcon?.apply {
                    visibility = View.VISIBLE
                    val url = nativeAd?.adIconUrl
                    Picasso.get().load(url).into(adIcon)
                    setOnClickListener(AdClickListener(3, this@InMobiNativeAd))
                }
            } else {
                adIcon?.visibility = View.GONE
            }

            advertising?.removeAllViews()
        }
    }

    override fun destroy() {
        InMobiSdkManager.unregisterAd(nativeAd)
        nativeAd?.destroy()
        // Cleared so later binds return at once and getOriginal returns null.
        nativeAd = null
    }

    fun notifyImpression() {
        if (impressionReported.not()) {
            impressionReported = true
            listener?.onAdLoaded(this)
            adView?.onAdShown()
        }
    }


}
