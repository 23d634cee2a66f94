/*
 * Holds one loaded torrono native ad and binds it into the host's NativeAdView. bindNativeView
 * moves the R.id.ba template into a new NativeAdLayout and fills its text and media slots from the
 * ad. It then attaches the loader's content and listeners and reports the image load. destroy
 * releases the layout and drops the view and callback references.
 */
package com.galrifen.ad.torrono.adapter.adnative

import ad.util.AdReporter
import ad.util.ImageLoader
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.torrono.sdk.builder.c
import com.torrono.sdk.response.Ad
import com.torrono.sdk.response.AdContent
import com.torrono.sdk.ui.view.AdInfoView
import com.torrono.sdk.ui.view.MediaView
import com.torrono.sdk.ui.view.NativeAdLayout
import com.torrono.sdk.ui.view.p
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adapter.AdAdapter
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject
import com.galrifen.player.common.init.CommonUtils
import java.util.UUID

class FlatNativeAd(
    val adContent: Ad,
    val adLoader: c,
    @JvmField var callback: AdAdapter.AdAdapterListener?,
    val adInfo: AdExtras?
): NativeAdObject {
    @JvmField var adView: NativeAdView? = null
    var adLayout: NativeAdLayout? = null

    val uuid = UUID.randomUUID().toString()
    override fun getId() = uuid

    override fun getRequest(): AdRequest2? {
        return adInfo?.values?.let {
            AdRequest2().apply { params = it }
        }
    }

    @SuppressWarnings("ResourceType")
    override fun bindNativeView(context: Context?, nativeView: NativeAdView) {
        // A null context or a missing R.id.ba template ends binding before any view is removed or
        // added, so the NativeAdView keeps its old children.
        context ?: return

        adView = nativeView

        val view = nativeView.findViewById<View>(R.id.ba) ?: return

        // Both the host and the template's old parent are emptied so the template can be added to
        // the new NativeAdLayout, since a view that still has a parent cannot be added elsewhere.
        nativeView.removeAllViews()
        (view.parent as? ViewGroup)?.removeAllViews()
        adLayout = NativeAdLayout(context).apply {
            addView(view)
        }
        nativeView.addView(adLayout)

        view.findViewById<ViewGroup>(R.id.b2)?.apply {
            removeAllViews()
        }

        adLayout!!.let { layout ->
            // ad图
            val mediaView = layout.findViewById<FrameLayout>(R.id.b_).run {
                removeAllViews()
                MediaView(context).also { addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) }
            }

            layout.findViewById<TextView>(R.id.b8)?.apply {
                text = adContent.title
            }
            layout.findViewById<TextView>(R.id.b0)?.apply {
                text = adContent.desc
            }
            val tvBtn = layout.findViewById<TextView>(R.id.b1)
            tvBtn?.apply {
                text = adContent.adBtn
            }
            // The button and the whole host view get the same click handler, so both act as click
            // targets for this ad.
            val clickViews = listOf<View>(tvBtn, adView!!)

            // register the layout's image, media and click views for the loaded ad
            layout.c = layout.findViewById<ImageView>(R.id.az)
            layout.d = mediaView

            clickViews.forEach { clickView ->
                clickView.setOnClickListener(p(layout))
            }
            layout.setAdListener(adLoader.g)
            // Everything below depends on the loader's content; when it is null, the layout gets
            // no AdInfoView, image, video or report.
            val content: AdContent? = adLoader.c
            layout.e_3 = content
            if (content != null) {
                val video = content.video
                // Marked true only when a video with a non-empty url exists; a video object with
                // an empty url counts as none.
                layout.g = video != null && !TextUtils.isEmpty(video.url)
                val adInfoView = AdInfoView(layout.context)
                adInfoView.bindClickListeners(layout.e_3, "native")
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                }
                layout.addView(adInfoView, params)
                val shownContent = layout.e_3
                if (layout.c != null) {
                    // The thumbnail comes only from ImageLoader.imageCache keyed by req_id; a
                    // cache miss leaves the image view unset.
                    val itemInfo = ImageLoader.imageCache[shownContent.req_id]
                    if (itemInfo != null) {
                        layout.c.setImageBitmap(itemInfo.thumbnail)
                    }
                }
                if (layout.d != null) {
                    val showType = shownContent.show_type
                    // At most one branch runs: "video" with a url sets up playback, and "static"
                    // with a first image url shows a cover. For example, "video" with an empty
                    // url, or "static" with an empty image list, leaves the media view empty.
                    if (showType != null) {
                        if (showType == "video" && !TextUtils.isEmpty(
                                shownContent.video.url
                            )
                        ) {
                            layout.d.setupVideo(shownContent, "native", true, null)
                        } else if (shownContent.show_type == "static" && !CommonUtils.isListEmpty(shownContent.image) && !
                            TextUtils.isEmpty(
                                shownContent.image[0].url
                            )
                        ) {
                            layout.d.showCoverImage(shownContent)
                        }
                    }
                }
                layout.h()
                AdReporter.reportImageLoad(layout.context, content, "native")
            }

            layout.findViewById<View>(R.id.b3)?.apply {
                // R.id.b3, if present, gets its own NativeClickListener tied to this ad rather
                // than the layout's click handler.
                setOnClickListener(NativeClickListener(this@FlatNativeAd))
            }

            adLayout?.setAdListener(NativeAdCallback(this))
        }
    }

    override fun destroy() {
        // After destroy the object holds no view, layout or callback; binding again builds a new
        // layout.
        adLayout?.k()
        adLayout = null
        adView = null
        callback = null
    }

    override fun getAction() = ""

    override fun getFormat() = "native"

    override fun getNetworkName() = "torrono"

    override fun getAdUnitId() = "com.torrono.sdk"

    override fun getOriginal() = adContent

    override fun getPlatform() = ""
}
