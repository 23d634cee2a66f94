/*
 * Binds SubLanguage items to rows showing the language name and a selection icon.
 * curSelectPosition marks the one selected row by adapter position. Tapping a row moves the
 * selection there and rebinds the whole list, so the old row loses its icon.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.subt.language.SubLanguage

class LanguageAdapter(var curSelectPosition: Int, data: List<SubLanguage>) :
    BaseQuickAdapter<SubLanguage, BaseViewHolder>(R.layout.b0,data) {
    override fun convert(holder: BaseViewHolder?, item: SubLanguage?) {
        holder?.let {
            it.setText(R.id.a_a, item?.languageName)
            val imageView = it.getView<ImageView>(R.id.qm)

            val isSelect = if (it.adapterPosition == curSelectPosition) {
                imageView.setImageResource(R.drawable.a0d)
                true
            } else {
                imageView.setImageResource(R.drawable.tn)
                false
            }
            imageView.isSelected = isSelect
            // The listener reads adapterPosition at tap time, not at bind time, so it stays
            // correct after rows shift.
            it.setOnClickListener(R.id.tf) { _ ->
                curSelectPosition = it.adapterPosition
                notifyDataSetChanged()
            }
        }
    }
}
