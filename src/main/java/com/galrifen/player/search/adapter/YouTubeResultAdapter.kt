/*
 * Shows search results as two row types: type 0 is a result with thumbnail, title, author and
 * duration, and type -1 is an ad slot. An ad row gets its ad on first bind and keeps it on the
 * Row. It collapses when no ad is available, and otherwise shows a banner in the top or bottom
 * container or a native ad view. Closing an ad removes its row. Result rows highlight searchKey in
 * the title and report clicks on one child view.
 */
package com.galrifen.player.search.adapter

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import com.galrifen.bs.AppGlobals
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.search.data.Row
import com.galrifen.player.ui.widget.SkinBannerAdView
import com.galrifen.player.ui.widget.SkinNativeAdView
import com.galrifen.skin.content.res.SkinResources
import java.util.Locale

class YouTubeResultAdapter(
    data: MutableList<Row> = mutableListOf<Row>()
) :
    BaseMultiItemQuickAdapter<Row, BaseViewHolder>(data) {
    /**
     * Every image load uses these options: the disk cache keeps source and transformed images, and
     * the same placeholder shows while loading, on error and for a null URL.
     */
    private val mImageOptions: RequestOptions

    var searchKey: String? = null
    var adCloseCallback: (() -> Unit)? = null

    init {
        mImageOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.ic_placeholder)
            .error(R.drawable.ic_placeholder)
            .fallback(R.drawable.ic_placeholder)

        CommonUtils.setHighlightColor(SkinResources.getColor(AppGlobals.context, R.color.colorPrimary))

        // Row.itemType picks the layout: 0 for results, -1 for ad slots.
        addItemType(0, R.layout.gg)
        addItemType(-1, R.layout.aa)
    }

    override fun convert(helper: BaseViewHolder, item: Row) {
        if (item.itemType == -1) {
            // ad
            if (item.adObject == null) {
                // The ad is fetched once and stored on the Row, so rebinding a recycled row reuses
                // it instead of requesting another.
                item.adObject = BannerPlacementHelper.getFirstAvailableAd(
                    "default_native_banner"
                )
            }
            val divider: View? = helper.getView(R.id.aer)
            if (item.adObject == null) {
                // collapse divider and ad layout
                helper.itemView.layoutParams.height = 0
                helper.itemView.visibility = View.GONE
            } else {
                helper.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                helper.itemView.visibility = View.VISIBLE
                val nativeAdView: SkinNativeAdView = helper.getView(R.id.wp)
                val bannerTop: ViewGroup = helper.getView(R.id.af8)
                val bannerBottom: ViewGroup = helper.getView(R.id.af9)
                nativeAdView.from = "youtube_detail_native"

                val adObject = item.adObject
                if (adObject != null && adObject.adObject is BannerAdObject) {
                    if (divider != null) b.gone(divider)
                    b.gone(nativeAdView)

                    val placementId: String? = item.adObject?.placementId
                    val bannerAdView: SkinBannerAdView
                    // Placement ids containing "_100" use the top banner container; any other id,
                    // including null or empty, uses the bottom one.
                    if (!placementId.isNullOrEmpty() && placementId.contains("_100")) {
                        b.show(bannerTop)
                        b.gone(bannerBottom)
                        bannerAdView = bannerTop.findViewById(R.id.af7)
                    } else {
                        b.gone(bannerTop)
                        b.show(bannerBottom)
                        bannerAdView = bannerBottom.findViewById(R.id.af7)
                    }
                    bannerAdView.from = "youtube_detail_native"
                    bannerAdView.bindAd(item.adObject) {
                        // On banner close the ad is dropped and the row is found by its current
                        // index rather than its bind-time position, because earlier rows may have
                        // been removed since.
                        item.adObject = null
                        this@YouTubeResultAdapter.remove(mData.indexOf(item))
                    }
                } else {
                    if (divider != null) b.show(divider)
                    b.show(nativeAdView)
                    b.gone(bannerTop)
                    b.gone(bannerBottom)
                    nativeAdView.setupAd(item.adObject)
                }
                nativeAdView.setOnAdActionListener(object : NativeAdView.NativeAdActionListener {
                    override fun onAction(closed: Boolean) {
                        // The row is removed in every case; adCloseCallback runs only when closed
                        // is false.
                        this@YouTubeResultAdapter.remove(mData.indexOf(item))
                        if (!closed) {
                            adCloseCallback?.invoke()
                        }
                    }
                })
            }
            return
        }
        val view: View = helper.itemView.findViewById<View>(R.id.a9h)
        val dim =
            ContextCompat.getColor(helper.itemView.context, R.color.b2)
        // The duration label gets a rounded rectangle with 2 dp corners; if dpToPx gives 0, the
        // corners stay square.
        val radius = b.dpToPx(helper.itemView.context, 2.0f)
        val bg = GradientDrawable()
        bg.setColor(dim)
        bg.shape = GradientDrawable.RECTANGLE
        if (radius != 0) {
            bg.cornerRadius = radius.toFloat()
        }
        view.background = bg

        // title is asserted non-null only when searchKey is non-empty; with no key the title is
        // shown as it is.
        val text = if (!TextUtils.isEmpty(searchKey)
            && item.title!!.lowercase(Locale.getDefault())
                .contains(searchKey!!.lowercase(Locale.getDefault()))
        ) {
            CommonUtils.highlightKeyword(item.title, searchKey!!)
        } else item.title
        helper.setText(R.id.abn, text)

        Glide.with(mContext).load(item.image).apply(mImageOptions)
            .into(helper.getView<ImageView>(R.id.p5))

        helper.setText(R.id.a8_, item.author)

        helper.setText(R.id.a9h, item.duration)

        // Clicks on this child view reach the adapter's child click listener.
        helper.addOnClickListener(R.id.qq)
    }
}
