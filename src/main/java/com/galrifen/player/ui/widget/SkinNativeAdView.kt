/*
 * Hosts a mediated native ad in a skinnable view. Ads arrive through setupAd or the static
 * bindAdToView, and both skip the ad already bound, clear old click listeners, re-add pending
 * child views, bind the native ad into this view, log a show event and refresh the logo's
 * visibility. The shown and hidden callbacks log click and close events tagged with from, and
 * attaching to a window wires one sibling's clicks to forward to another.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject
import com.galrifen.base.utils.CommonUtils
import com.galrifen.player.ad.AdInfo
import com.galrifen.player.ad.OpenAdManager
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.widget.BackgroundSkin
import com.galrifen.skin.widget.SkinCompatSupportable

class SkinNativeAdView : NativeAdView, SkinCompatSupportable {

    /**
     * Source label for tracked events; close and click events are skipped when it is null, while
     * show events go out without it.
     */
    var from: String? = null
    private var skinHelper: BackgroundSkin? = null

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        skinHelper = BackgroundSkin(this)
        skinHelper?.loadFromAttributes(attrs, defStyle)
    }

    companion object {
        @JvmStatic
        fun bindAdToView(view: SkinNativeAdView, adObject: AdObject?, source: String, placement: Int) {
            // A null or non-native ad still clears click listeners and refreshes the logo, but it
            // leaves currentAdObject unchanged.
            if (view.currentAdObject != adObject) {
                CommonUtils.clearClickListeners(view)
                if (null != adObject && adObject is NativeAdObject) {
                    // Pending views become children again before the ad is bound, and then the
                    // list is emptied.
                    if (view.pendingViews.isNotEmpty()) {
                        val iterator = view.pendingViews.iterator()
                        while (iterator.hasNext()) {
                            val cv = iterator.next()
                            view.addView(cv)
                        }
                        view.pendingViews.clear()
                    }
                    view.currentAdObject = adObject
                    adObject.bindNativeView(view.context, view)

                    val params = hashMapOf(Pair("act", "show"))
                    view.from?.let {
                        params["from"] = it
                    }
                    EventTracker.getInstance().logEventMap("native_ad", params)
                }
                view.refreshAdVisibility()
            }
        }
    }

    override fun applySkin() {
        skinHelper?.applySkin()

    }

    private var currentAdObject : AdObject? = null

    override fun onAdHidden() {
        super.onAdHidden()
        from?.let {
            EventTracker.getInstance().logEventPairs("native_ad", "act", "close", "from", it)
        }
    }

    override fun onAdShown() {
        OpenAdManager.skipShowOpenAdByClickAd()
        super.onAdShown()
        from?.let {
            EventTracker.getInstance().logEventPairs("native_ad", "act", "click", "from", it)
        }
    }

    fun refreshAdVisibility() {
        val logo = findViewById<View>(R.id.b2)
        logo?.let {
            // The logo is hidden only when the bound ad's unit id equals this string; with no ad
            // bound, null differs from it, so the logo shows.
            logo.isVisible = currentAdObject?.getAdUnitId() != "com.google.android.gms.ads"
        }
    }

    /**
     * Views held here are added to this view and cleared on the next successful native bind.
     */
    private var pendingViews = mutableListOf<View>()
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshAdVisibility()
        (parent as? ViewGroup)?.findViewById<View?>(R.id.aer)?.also { p ->
            (parent as? ViewGroup)?.findViewById<View?>(R.id.b3)?.also {
                p.setOnClickListener(ForwardClickListener(it))
            }
        }
    }

    fun setupAd(ad: AdInfo?) {
        if (ad != null && ad.adObject != null) {
            // A null ad or a null ad object is ignored entirely, unlike in bindAdToView.
            if (currentAdObject == ad.adObject) return
            CommonUtils.clearClickListeners(this)
            val adObject = ad.adObject
            if (null != adObject && adObject is NativeAdObject) {
                if (pendingViews.isNotEmpty()) {
                    val iterator = pendingViews.iterator()
                    while (iterator.hasNext()) {
                        val cv = iterator.next()
                        addView(cv)
                    }
                    pendingViews.clear()
                }
                currentAdObject = adObject
                adObject.bindNativeView(context, this)

                val params = hashMapOf(Pair("act", "show"))
                from?.let {
                    params["from"] = it
                }
                // status carries the ad's usePlacement value, which bindAdToView does not log.
                params["status"] = ad.usePlacement
                EventTracker.getInstance().logEventMap("native_ad", params)
            }
            refreshAdVisibility()
        }
    }

}
