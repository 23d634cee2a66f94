/*
 * Hosts a mediated banner ad inside a skinnable view. bindAd picks a scale ratio, applies it to
 * one child view, hides another, then binds or shows the banner depending on its adapter type. It
 * attaches a listener that refreshes the ad on any action, and closing the ad logs an event tagged
 * with from.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.ad.admob.adapter.banner.AdmobBannerAd
import com.galrifen.ad.applovin_max.adapter.banner.MaxBannerAdapter
import com.galrifen.ad.inmobi.adapter.banner.BannerAdapter
import com.galrifen.ad.mediator.publish.BannerAdView
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import com.galrifen.ad.vungle.adapter.mrec.VungleMrecAd
import com.galrifen.player.ad.AdInfo
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.widget.BackgroundSkin
import com.galrifen.skin.widget.SkinCompatSupportable

class SkinBannerAdView : BannerAdView, SkinCompatSupportable {

    private var skinHelper: BackgroundSkin? = null
    /**
     * Source label for close events; when it is null, nothing is logged on close.
     */
    var from: String? = null

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(
        ctx, attrs,
        defStyle
    ) {
        // Loads background skin attributes so that applySkin can reapply them later.
        skinHelper = BackgroundSkin(this)
        skinHelper?.loadFromAttributes(attrs, defStyle)
    }

    override fun onAdHidden() {
        super.onAdHidden()
        from?.let {
            EventTracker.getInstance().logEventPairs("banner_ad", "act", "close", "from", it)
        }
    }

    override fun applySkin() {
        skinHelper?.applySkin()

    }

    /**
     * Last bound ad object, which lets bindAd skip rebinding the same one.
     */
    private var currentAdObject: AdObject? = null
    fun bindAd(ad: AdInfo?, widthRatio: Float? = null, callback: (() -> Unit)? = null) {
        if (ad == null) return
        if (ad.adObject == currentAdObject) return
        // An explicit widthRatio wins; otherwise a placement id containing _100 selects
        // bannerWidthRatio, and any other id, including null, selects bannerHeightRatio.
        val ratio = widthRatio ?: if (ad.placementId?.contains("_100") == true) {
            BannerPlacementHelper.bannerWidthRatio
        } else {
            BannerPlacementHelper.bannerHeightRatio
        }
        // Recorded before the type check, so a non-banner object also blocks later rebinds of
        // itself.
        currentAdObject = ad.adObject
        findViewById<View?>(R.id.b_)?.apply {
            scaleX = ratio
            scaleY = ratio
        }
        findViewById<View?>(R.id.b3)?.visibility = View.GONE
        (ad.adObject as? BannerAdObject)?.apply {
            // These adapters bind their banner view instead of showing it
            if (this is AdmobBannerAd || this is MaxBannerAdapter || this is VungleMrecAd || this is BannerAdapter) {
                bindBanner(context, this@SkinBannerAdView)
            } else {
                showBanner(context, this@SkinBannerAdView)
            }
            setOnAdActionListener(BannerAdActionListener(this, this@SkinBannerAdView, callback))
        }
    }
}
