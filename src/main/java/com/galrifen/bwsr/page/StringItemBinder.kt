/*
 * Binds plain String items to a single text view; the cast relies on ItemTypeFilter.stringFilter
 * routing only Strings here.
 */
package com.galrifen.bwsr.page

import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R

object StringItemBinder : RecyclerViewBinder.ItemDataBinder<Any> {

    override fun bind(view: RecyclerView, holder: RecyclerViewBinder.ItemHolder, data: Any, position: Int) {
        val item = data as String

        (holder as RecyclerViewBinder.BinderViewHolder).setValue(R.id.a61, item)
    }
}
