/*
 * Binds VideoHistoryItem rows across five layout types. Types 0 and 1 show text, an image and a
 * selection mark. Type 2 shows either the purchased state or the price, depending on
 * BillingManager. Type 4 shows the icon and title of an AppAdConfigInfo loaded with Glide. Type 5
 * rows are shown as inflated, with no data bound.
 */
package com.galrifen.player.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.player.bean.AppAdConfigInfo
import com.galrifen.player.manager.BillingManager

class MeAdapter(datas: List<VideoHistoryItem>) : BaseMultiItemQuickAdapter<VideoHistoryItem, BaseViewHolder>(datas) {

    companion object {}

    init {
        addItemType(0, R.layout.fv)
        addItemType(1, R.layout.fw)
        addItemType(2, R.layout.fu)
        addItemType(4, R.layout.fs)
        addItemType(5, R.layout.ft)
    }

    override fun convert(helper: BaseViewHolder, item: VideoHistoryItem) {
        if (item.itemType != 2 && item.itemType != 5 && item.itemType != 4) {
            helper.setText(R.id.a5n, item.content);
            // position is used as a drawable resource id here, not as an index.
            helper.setImageResource(R.id.mi, item.position)

            helper.setVisible(R.id.zy, item.selected)
        }
        when (item.itemType) {
            2 -> {
                if (BillingManager.hasVipAccess()) {
                    helper.setText(R.id.a5n, AppGlobals.context.getString(R.string.od))
                    helper.setVisible(R.id.yr, false)
                } else {
                    helper.setText(R.id.a5n, AppGlobals.context.getString(R.string.vx))
                    helper.setVisible(R.id.yr, true)
                    // Needs a price stored under this exact key; !! throws when there is none.
                    helper.setText(R.id.yr, BillingManager.skuPrices["playit_no_ads_0.99"]!!)
                }
            }
            4 -> {
                val extraInfo = item.extra
                // Rows whose extra is not an AppAdConfigInfo are left as inflated.
                if (extraInfo !is AppAdConfigInfo) return
                val imageView = helper.getView<ImageView>(R.id.mi) ?: return
                Glide.with(mContext).load(extraInfo.icon).into(imageView)
                helper.setText(R.id.a5n, extraInfo.title);
            }
        }
    }


}
