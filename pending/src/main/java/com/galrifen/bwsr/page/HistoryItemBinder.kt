package com.galrifen.bwsr.page

import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.pojo.History

object HistoryItemBinder : RecyclerViewBinder.ItemDataBinder<Any> {

    override fun bind(view: RecyclerView, holder: RecyclerViewBinder.ItemHolder, data: Any, position: Int) {
        // Paired with the History filter, so the cast holds.
        val item = data as History

        val h = holder as RecyclerViewBinder.BinderViewHolder
        h.setValue(R.id.a6g, item.title)
        h.setValue(R.id.a6f, item.url)

        // Uses a default icon when logo is null.
        h.setValue(R.id.n8, item.logo ?: R.drawable.th)
    }
}
