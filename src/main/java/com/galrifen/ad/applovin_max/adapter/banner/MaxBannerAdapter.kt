/*
 * Wraps an AppLovin MaxAdView that has already loaded, so the mediator can use it as a banner
 * object with fixed network and format strings and a random id for each instance. There are two
 * ways to place it. bindBanner puts the view into a FrameLayout found inside a BannerAdView and
 * posts the step that makes it visible and resizes it. showBanner adds the view straight to a
 * given FrameLayout, with a height read from the config JSON. Both detach the view from its old
 * parent, start auto-refresh and share the one-shot shouldNotifyLoaded flag. refresh tears the
 * view down.
 */
package com.galrifen.ad.applovin_max.adapter.banner

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.BannerAdView
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import org.json.JSONObject
import java.util.UUID

/**
 * maxAd is the ad from the first load, and bindBanner sizes against it; adJson is the raw config
 * string that showBanner parses for banner_height.
 */
class MaxBannerAdapter(
    private val bannerAd: MaxAdView,
    private val adConfig: AdExtras?,
    private var maxAd: MaxAd?,
    private val adJson: String?,
    private val callback: AdAdapter.AdAdapterListener?
) : BannerAdObject {

    /**
     * Made once for each instance, so two adapters built from the same ad unit still report
     * different ids.
     */
    private val adId: String = UUID.randomUUID().toString()
    /**
     * The impression (onAdClicked) fires on the first bind or show only. Later binds of the same
     * instance skip it.
     */
    private var shouldNotifyLoaded: Boolean = true

    override fun getId(): String {
        return adId
    }

    override fun getPlatform(): String {
        return ""
    }

    override fun getAction(): String {
        return ""
    }

    override fun getFormat(): String {
        return "banner"
    }

    override fun getNetworkName(): String {
        return "applovin"
    }

    override fun getRequest(): AdRequest2? {
        // Null when the extras or their values are null; otherwise a new AdRequest2 whose params
        // are those values.
        return adConfig?.values?.takeIf { it != null }?.let { AdRequest2().apply { params = it } }
    }

    override fun getOriginal(): Any = bannerAd

    /**
     * Returns a fixed string, not the MAX unit id the loader used to create the view.
     */
    override fun getAdUnitId() = "com.applovin.sdk"

    /**
     * Tears the view down rather than reloading it: it is hidden, auto-refresh is stopped and then
     * the view is destroyed.
     */
    override fun refresh() {
        bannerAd.visibility = View.GONE
        bannerAd.stopAutoRefresh()
        bannerAd.destroy()
    }

    override fun bindBanner(context: Context?, bannerAdView: BannerAdView) {
        // Returns with nothing added and no callback fired when context is null or no FrameLayout
        // with id b_ is found.
        if (context == null) return
        val fl = bannerAdView.findViewById<FrameLayout?>(R.id.b_) ?: return
        if (fl.childCount > 0) {
            fl.removeAllViews()
        }

        (bannerAd.parent as? ViewGroup)?.removeView(bannerAd)
        com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("maxAd.size = ${maxAd?.size}")
        // The container stays INVISIBLE until the posted block runs, so the banner does not show
        // at its height from before the resize.
        fl.visibility = View.INVISIBLE
        // Width fills the container and height wraps; resizeForAd later sets an explicit height
        // from the ad's aspect ratio.
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        fl.addView(bannerAd, lp)

        // post runs in a later main-thread message, once layout has usually given bannerAd a
        // width; resizeForAd skips the height step while the width is still 0.
        fl.post {
            fl.visibility = View.VISIBLE
            resizeForAd(maxAd)
        }
        // Auto-refresh is started on every bind, so binding the same instance again resumes
        // refreshing.
        bannerAd.startAutoRefresh()

        // Tapping the view with id b3 reports a dismissal with false to the callback, then tells
        // the BannerAdView to hide; the MaxAdView itself is not destroyed here.
        bannerAdView.findViewById<View>(R.id.b3)?.setOnClickListener {
            callback?.onAdDismissed(this, false)
            bannerAdView.onAdHidden()
        }

        if (shouldNotifyLoaded) {
            shouldNotifyLoaded = false
            callback?.onAdClicked(this)
        }
    }

    override fun showBanner(context: Context?, viewGroup: FrameLayout) {
        // Unlike bindBanner, this empties the old parent completely, not just the slot that
        // bannerAd held.
        viewGroup.removeAllViews()
        (bannerAd.parent as? ViewGroup)?.removeAllViews()
        var json: JSONObject? = null
        // Only a string that starts with { is parsed; malformed JSON is logged, and like a missing
        // banner_height key it falls back to 50.
        if (adJson != null && adJson.startsWith("{")) {
            try {
                json = JSONObject(adJson)
            } catch (e: Exception) {
                Log.w("JsonParser", "parseJson: ${e.localizedMessage}")
            }
        }
        val height =
            json?.optInt("banner_height", 50) ?: 50
        // The height is in dp and converted to px; for example banner_height 250 gives a 250 dp
        // tall view, which matches the MREC format the loader picks for any height other than 50.
        viewGroup.addView(
            bannerAd,
            FrameLayout.LayoutParams.MATCH_PARENT,
            AppLovinSdkUtils.dpToPx(context, height)
        )
        bannerAd.visibility = View.VISIBLE
        bannerAd.startAutoRefresh()

        if (shouldNotifyLoaded) {
            shouldNotifyLoaded = false
            callback?.onAdClicked(this)
        }
    }

    // Stretches the ad's children and scales the view height to the ad's aspect ratio
    private fun resizeForAd(ad: MaxAd?) {
        // Each child of the MaxAdView is set to MATCH_PARENT in place, so it fills whatever height
        // is set below.
        if (bannerAd.childCount > 0) {
            val childCount = bannerAd.childCount
            for (i in 0 until childCount) {
                val child = bannerAd.getChildAt(i)
                val params = child.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        // With no ad or a width that is not yet measured, only the child stretch applies and the
        // height stays as laid out.
        if (ad == null || bannerAd.width == 0) {
            return
        }

        bannerAd.layoutParams?.let {
            // Example: a 320x50 ad in a view 1080 px wide gives 50 / 320 * 1080 = 168.75,
            // truncated to 168 px; the float division keeps 50/320 from becoming 0.
            it.height = (ad.size.height.toFloat() / ad.size.width * bannerAd.width).toInt()
            bannerAd.requestLayout()
        }
    }
}
