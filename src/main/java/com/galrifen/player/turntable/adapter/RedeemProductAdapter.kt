/*
 * Binds Product rows into layout g5 through RedeemProductVH and looks up a row's index by product
 * id. Each bind writes fixed starting values into the row and registers the redeem button for
 * child clicks, so click handling is done by whoever listens on the adapter.
 */
package com.galrifen.player.turntable.adapter

import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.veltetor.videoplaymd.R

class RedeemProductAdapter(
    list: MutableList<Product>
) : BaseQuickAdapter<Product, RedeemProductVH>(R.layout.g5, list) {

    private val option = RequestOptions()
        .placeholder(R.drawable.xg)
        .error(R.drawable.xg)
        .centerCrop()

    /**
     * Each call clears the image and two texts, shows "0", resets the description drawable and
     * selection, then enables the row via setClickable(true).
     */
    override fun convert(helper: RedeemProductVH, item: Product) {
        helper.getView<ImageView>(R.id.n9).setImageResource(0)
        helper.setText(R.id.yv, null)
        helper.setText(R.id.yt, null)
        helper.setText(R.id.yu, 0.toString())
        helper.tvDes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.u_, 0, 0, 0)
        helper.tvDes.isSelected = false
        helper.setText(R.id.e0, R.string.vh)
        helper.addOnClickListener(R.id.e0)
        helper.setClickable(true)
    }

    /**
     * Scans mData in order and returns the first index whose id equals the argument, or -1 when
     * nothing matches or the list is empty.
     */
    fun getPositionById(id: String): Int {
        mData.forEachIndexed { index, item ->
            if (item.id == id) {
                return index
            }
        }
        return -1
    }


}
