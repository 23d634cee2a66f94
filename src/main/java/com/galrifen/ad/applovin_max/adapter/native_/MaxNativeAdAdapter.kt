/*
 * Wraps one loaded MAX native ad as the mediator's NativeAdObject. bindNativeView builds a
 * MaxNativeAdView over a container found in the host view and has the loader render into it.
 * destroy releases that view and the ad. Binding can repeat; each call first clears the views left
 * by the previous one.
 */
package com.galrifen.ad.applovin_max.adapter.native_

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject
import java.util.UUID

class MaxNativeAdAdapter(
    private val adLoader: MaxNativeAdLoader,
    var originalAdData: MaxAd,
    private val adapterListener: AdAdapter.AdAdapterListener?,
    private val adRequestInfo: AdAdapterConfig
) : NativeAdObject {
    /**
     * Made once per instance, so getId stays the same across rebinds but differs between loaded
     * ads.
     */
    private val uniqueId: String = UUID.randomUUID().toString()

    var nativeAdView: NativeAdView? = null

    override fun getId(): String {
        return uniqueId
    }

    override fun getAction(): String {
        return ""
    }

    override fun getRequest(): AdRequest2? {
        // Gives null when the config has no extras or no values; otherwise each call builds a new
        // AdRequest2 carrying those values.
        return adRequestInfo.extras?.values?.let { extra ->
            AdRequest2().apply {
                params = extra
            }
        }
    }

    private var maxNativeAdView: MaxNativeAdView? = null
    /**
     * Cleared on the first bind, so the onAdClicked callback below fires at most once per
     * instance, however often the ad is rebound.
     */
    var renderPending = true
    override fun bindNativeView(
        context: Context?,
        nativeAdView: NativeAdView
    ) {
        if (context == null) return

        this.nativeAdView = nativeAdView

        // 獲取廣告容器
        val adContainer = nativeAdView.findViewById<View?>(R.id.ba)
            ?: return
        // Detaches the container from its old parent and empties the host, so the container can be
        // wrapped again and added back below.
        nativeAdView.removeAllViews()
        (adContainer?.parent as? ViewGroup)?.removeAllViews()
        adContainer?.findViewById<ViewGroup>(R.id.b2)?.removeAllViews()
        // 清理上一次綁定元件
        val nativeAd = (originalAdData as? com.applovin.impl.mediation.a.d)?.nativeAd
        nativeAd?.mediaView?.parent.let {
            it as? ViewGroup
        }?.removeAllViews()
        nativeAd?.optionsView?.parent.let {
            it as? ViewGroup
        }?.removeAllViews()
        // The subclass exposes the protected content-id setters; media and options get the same id
        // both as content frame and as view group.
        val builder = MaxNativeAdViewBinderBuilder(adContainer)
            .apply {
                setIconContentViewId(R.id.b9)
                setMediaContentFrameLayoutId(R.id.b_)
                setOptionsContentFrameLayoutId(R.id.b2)
            }.setTitleTextViewId(R.id.b8)
            .setBodyTextViewId(R.id.b0)
            .setIconImageViewId(R.id.az)
            .setMediaContentViewGroupId(R.id.b_)
            .setOptionsContentViewGroupId(R.id.b2)
            .setCallToActionButtonId(R.id.b1)
            .build()

        maxNativeAdView = MaxNativeAdView(builder, nativeAdView.context)
        adLoader.render(maxNativeAdView, originalAdData)
        nativeAdView.addView(maxNativeAdView)

        if (renderPending) {
            renderPending = false
            adapterListener?.onAdClicked(this)
        }
        // Posted so it runs after layout: 18 dp square by default, or 20 dp high and twice as wide
        // for facebook or meta, case-insensitive. At density 2.0, 20 dp is 40 px, so 80 by 40.
        maxNativeAdView?.optionsContentViewGroup?.getChildAt(0)?.let {
            val ctx: Context = context
            it.post {
                val size = when {
                    originalAdData.networkName.equals("facebook",true) ->{
                        dpToPx(ctx, 20f).apply {
                            it.layoutParams.width = this * 2
                        }
                    }
                    originalAdData.networkName.equals("meta",true)->{
                        dpToPx(ctx, 20f).apply {
                            it.layoutParams.width = this * 2
                        }
                    }
                    else -> {
                        dpToPx(ctx, 18f).apply {
                            it.layoutParams.width = this
                        }
                    }
                }
                it.layoutParams.height = size
                it.requestLayout()
            }
        }
        // The close control is looked up in the host's parent, not in the host. If it is absent,
        // no listener is set.
        nativeAdView.parent.let {
            it as? ViewGroup
        }?.findViewById<View?>(R.id.b3)?.setOnClickListener {
            adapterListener?.onAdDismissed(this, false)
            nativeAdView.onAdHidden()
        }
    }

    // 將 dp 轉換為像素
    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to nearest: 18 dp at density 1.5 is 27.0 + 0.5 =
        // 27.5, giving 27 px.
        return (dp * scale + 0.5f).toInt()
    }

    override fun destroy() {
        maxNativeAdView?.recycle()
        maxNativeAdView = null
        adLoader.destroy(originalAdData)
    }

    /**
     * These getters return fixed values whatever network actually served the ad.
     */
    override fun getNetworkName(): String {
        return "applovin"
    }

    override fun getAdUnitId(): String {
        return "com.applovin.sdk"
    }

    override fun getFormat(): String {
        return "native"
    }

    override fun getPlatform(): String {
        return ""
    }

    override fun getOriginal(): Any {
        return originalAdData
    }
}
