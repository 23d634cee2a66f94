/*
 * Binds each FileInfo to a list row, showing its icon and its name in its own text color, and
 * marks the icon view selected from isSelect.
 */
package com.galrifen.pl.ui.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.model.FileInfo

class FileSelectorAdapter(datas: List<FileInfo>) :
    BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.jr, datas) {

    override fun convert(holder: BaseViewHolder?, info: FileInfo?) {
        // A null item leaves the recycled row's earlier content in place.
        if (info != null) {
            holder?.setImageResource(R.id.ivIcon, info.icon)
            holder?.setText(R.id.a_t, info.name)
            holder?.setTextColor(R.id.a_t, info.textColor)
            holder?.getView<ImageView>(R.id.ivIcon)?.isSelected = info.isSelect
        }
    }
}
