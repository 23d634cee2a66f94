/*
 * Wraps a loaded Mintegral banner view so the mediation layer can place it in a layout and hear
 * about it through the adapter listener. bindBanner and showBanner both take the banner off its
 * current parent, add it to the given container and set its refresh time to 30. Whichever of the
 * two runs first on an instance calls the listener's onAdClicked, and the shared firstLoad flag
 * keeps that to one call. refresh hides the view and releases it.
 */
package com.galrifen.ad.mintegral.adapter.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mbridge.msdk.out.MBBannerView
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.BannerAdView
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import java.util.UUID

class MintegralBannerAd(
    private val bannerAd: MBBannerView,
    private val adData: AdExtras?,
    private val listener: AdAdapterListener?
) : BannerAdObject {

    /**
     * True until the first bindBanner or showBanner call. That call clears it and makes the only
     * onAdClicked report for this instance.
     */
    private var firstLoad = true

    /**
     * A random UUID per instance, so two wrappers around the same banner view still return
     * different ids from getId.
     */
    private val instanceId: String = UUID.randomUUID().toString()

    override fun getId() = instanceId

    override fun getRequest(): AdRequest2? {
        // Null when there are no extras or their values are null. Otherwise each call builds a new
        // request that carries those values as params.
        return adData?.values?.let { AdRequest2().apply { params = it } }
    }

    /**
     * Hides the banner and then releases it. Nothing here reloads the banner or resets firstLoad.
     */
    override fun refresh() {
        bannerAd.apply {
            visibility = View.GONE
            release()
        }
    }

    /**
     * Returns without doing anything when there is no context, or when adView has no FrameLayout
     * with id b_.
     */
    override fun bindBanner(context: Context?, adView: BannerAdView) {
        if (context == null) return
        adView.findViewById<FrameLayout>(R.id.b_)?.let {
            if (it.childCount > 0) it.removeAllViews()
            val parent = bannerAd.parent
            // 防止已经添加到某个ViewGroup里面再次添加报错
            if (parent is ViewGroup) parent.removeView(bannerAd)
            // Full width, wrapped height, centred in the container.
            it.addView(bannerAd, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).also { lp ->
                lp.gravity = Gravity.CENTER
            })

            bannerAd.setRefreshTime(30)

            // The view with id b3 works as the close control: tapping it reports onAdDismissed
            // with false and then calls onAdHidden on adView.
            adView.findViewById<View>(R.id.b3)?.setOnClickListener {
                listener?.onAdDismissed(this, false)
                adView.onAdHidden()
            }

            if (firstLoad) {
                firstLoad = false
                listener?.onAdClicked(this)
            }
        }
    }

    /**
     * Unlike bindBanner, this removes every child of the banner's current parent, not just the
     * banner, and the banner fills the container in both directions.
     */
    override fun showBanner(context: Context?, viewGroup: FrameLayout) {
        viewGroup.removeAllViews()
        bannerAd.parent?.let {
            (it as? ViewGroup)?.removeAllViews()
        }

        viewGroup.addView(bannerAd, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Needed because refresh sets the banner to GONE.
        bannerAd.visibility = View.VISIBLE

        bannerAd.setRefreshTime(30)

        if (firstLoad) {
            firstLoad = false
            listener?.onAdClicked(this)
        }
    }

    override fun getAction() = ""
    override fun getFormat() = "banner"
    override fun getNetworkName() = "mintegral"
    override fun getAdUnitId() = "com.mbridge.msdk"
    override fun getOriginal() = bannerAd
    override fun getPlatform() = ""
}
