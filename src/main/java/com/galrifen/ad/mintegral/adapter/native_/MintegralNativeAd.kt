/*
 * Fills a native ad layout with a Mintegral campaign and registers its views with the native
 * handler. bindNativeView takes the container with id ba from the given NativeAdView and makes it
 * adView's only child. It then fills the ad-choice slot, media slot, icon, title, description and
 * call-to-action, each only when that view exists, and looks for a close control with id b3 in
 * adView's parent. The bound adView is kept in a public field for the loader's listener, and the
 * media view is kept for destroy, which also releases the handler.
 */
package com.galrifen.ad.mintegral.adapter.native_

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.widget.MBAdChoice
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject
import java.util.UUID

class MintegralNativeAd(
    private var mbNativeHandler: MBNativeHandler,
    private var originalAdData: Campaign,
    @JvmField val listener: AdAdapterListener?,
    private val adRequestInfo: AdAdapterConfig,
) : NativeAdObject {

    private val instanceId: String = UUID.randomUUID().toString()
    /**
     * True until the first bind that finds the ba container. That bind clears it and makes the
     * only onAdClicked report for this instance.
     */
    private var rendered = true
    /**
     * Set each time a media slot is filled, so destroy can tear down the most recent media view.
     */
    private var mediaView: MBMediaView? = null
    /**
     * Public so MintegralNativeLoader's listener can call onAdShown on the view this ad was last
     * bound to.
     */
    var adView: NativeAdView? = null

    override fun getId() = instanceId

    override fun getRequest(): AdRequest2? {
        return adRequestInfo.extras?.values?.let { AdRequest2().apply { params = it } }
    }

    override fun getOriginal() = originalAdData

    override fun bindNativeView(context: Context?, adView: NativeAdView) {
        // Without a context nothing is bound, and adView is not stored either.
        if (context == null) return
        this.adView = adView

        adView.findViewById<ViewGroup>(R.id.ba)?.let {
            // adView is cleared first, then the container's current parent is emptied, so the
            // container can be added back as adView's only child without already having a parent.
            adView.removeAllViews()

            (it.parent as? ViewGroup)?.removeAllViews()

            if (rendered) {
                rendered = false
                listener?.onAdClicked(this)
            }

            adView.addView(it)

            // setAdChoice
            it.findViewById<ViewGroup>(R.id.b2)?.let { icon ->
                icon.removeAllViews()

                // Sized from the campaign's own ad-choice width and height.
                val mChoiceView: MBAdChoice = MBAdChoice(context)
                val lp = ViewGroup.LayoutParams(originalAdData.adchoiceSizeWidth, originalAdData.adchoiceSizeHeight)
                mChoiceView.layoutParams = lp
                mChoiceView.setCampaign(originalAdData)

                icon.addView(mChoiceView)
            }

            // setMediaView
            it.findViewById<ViewGroup>(R.id.b_)?.let { mediaWrap ->
                mediaWrap.removeAllViews()
                // A new media view is made on every bind. The wrapper is emptied first, and only
                // the newest view is kept in mediaView.
                val media = MBMediaView(adView.context)
                mediaView = media
                media.setNativeAd(originalAdData)
                mediaWrap.addView(media, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                // The whole media wrapper is registered for the campaign, and so is each icon,
                // title, description and call-to-action view below, even when that view is hidden.
                mbNativeHandler.registerView(mediaWrap, originalAdData)
            }

            // set close view
            adView.parent.let { parent ->
                (parent as? ViewGroup)?.findViewById<View>(R.id.b3)?.let { closeView ->
                    closeView.setOnClickListener(NativeClickListener(this, adView))
                }
            }

            // set logo
            it.findViewById<ImageView>(R.id.az)?.let { ic ->
                if (originalAdData.iconUrl.isNullOrEmpty()) {
                    // With no icon URL the icon is removed from the layout with GONE.
                    ic.visibility = View.GONE
                } else {
                    ic.setImageURI(Uri.parse(originalAdData.iconUrl))
                    ic.visibility = View.VISIBLE
                }
                mbNativeHandler.registerView(ic, originalAdData)
            }

            // set title
            it.findViewById<TextView>(R.id.b8)?.let { t ->
                if (originalAdData.appName.isNullOrEmpty()) {
                    // A title with no text uses GONE, like the icon.
                    t.visibility = View.GONE
                } else {
                    t.visibility = View.VISIBLE
                    t.text = originalAdData.appName
                }
                mbNativeHandler.registerView(t, originalAdData)
            }

            // set desc
            it.findViewById<TextView>(R.id.b0)?.let { d ->
                if (originalAdData.appDesc == null) {
                    // Only null is checked here, so an empty description is still shown. INVISIBLE
                    // keeps its space in the layout, unlike GONE for the title.
                    d.visibility = View.INVISIBLE
                } else {
                    d.visibility = View.VISIBLE
                    d.text = originalAdData.appDesc
                }
                mbNativeHandler.registerView(d, originalAdData)
            }

            // set cta
            it.findViewById<TextView>(R.id.b1)?.let { cta ->
                if (originalAdData.adCall.isNullOrEmpty()) {
                    // A missing call-to-action also uses INVISIBLE, so the layout keeps its space.
                    cta.visibility = View.INVISIBLE
                } else {
                    cta.visibility = View.VISIBLE
                    cta.text = originalAdData.adCall
                }
                mbNativeHandler.registerView(cta, originalAdData)
            }
        }
    }

    override fun destroy() {
        // Tears down the latest media view and releases the handler. adView stays referenced after
        // destroy.
        mediaView?.destory()
        mbNativeHandler.release()
        mediaView = null
    }
    override fun getAction() = ""
    override fun getFormat() = "native"
    override fun getNetworkName() = "mintegral"
    override fun getAdUnitId() = "com.mbridge.msdk"
    override fun getPlatform() = ""
}
