/*
 * Holds a row's description and redeem button views and switches row and button clickability
 * together.
 */
package com.galrifen.player.turntable.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R

class RedeemProductVH(itemView: View) : BaseViewHolder(itemView) {
    val tvDes: TextView = itemView.findViewById(R.id.yt)
    private val btnRedeem: TextView = itemView.findViewById(R.id.e0)

    /**
     * The button background follows the flag: bi when clickable, b_ when not.
     */
    fun setClickable(clickable: Boolean) {
        itemView.isClickable = clickable
        btnRedeem.isClickable = clickable
        btnRedeem.setBackgroundResource(if (clickable) R.drawable.bi else R.drawable.b_)
    }
}
