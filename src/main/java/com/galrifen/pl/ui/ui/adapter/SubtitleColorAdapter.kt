/*
 * Binds SubtitleColor entries to swatch rows: adk is filled with the color, avc shows for the
 * no-color option, and adn is a marker shown only for the selected entry.
 */
package com.galrifen.pl.ui.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.model.SubtitleColor

class SubtitleColorAdapter(datas: List<SubtitleColor>, var isBackground: Boolean = false) :
    BaseQuickAdapter<SubtitleColor, BaseViewHolder>(R.layout.jn, datas) {

    override fun convert(holder: BaseViewHolder?, color: SubtitleColor?) {
        if (color != null) {
            // isBackground only picks the marker drawable, and changing it affects only rows bound
            // afterwards, so existing rows need a rebind.
            if (isBackground) {
                holder?.setBackgroundRes(R.id.adn, R.drawable.iq)
            } else {
                holder?.setBackgroundRes(R.id.adn, R.drawable.ei)
            }
            holder?.setVisible(R.id.avc, color.isNoColor)
            holder?.setVisible(R.id.adn, color.isSelect)
            holder?.setBackgroundColor(R.id.adk, color.color)
        }
    }
}
