/*
 * Fills history list rows from History items and, through instance, search-history rows from
 * SearchHistory items.
 */
package com.galrifen.bwsr.page

import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.pojo.History
import com.galrifen.bwsr.pojo.SearchHistory

object HistoryItemBinder : RecyclerViewBinder.ItemDataBinder<Any> {

    override fun bind(view: RecyclerView, holder: RecyclerViewBinder.ItemHolder, data: Any, position: Int) {
        // The cast relies on ItemTypeFilter.historyFilter routing only History items to this
        // binder.
        val item = data as History

        val h = holder as RecyclerViewBinder.BinderViewHolder
        h.setValue(R.id.a6g, item.title)
        h.setValue(R.id.a6f, item.url)

        // A null logo falls back to a default drawable resource.
        h.setValue(R.id.n8, item.logo ?: R.drawable.th)
    }

    val instance = object : RecyclerViewBinder.ItemDataBinder<SearchHistory> {
        override fun bind(
            trackView: RecyclerView,
            holder: RecyclerViewBinder.ItemHolder,
            data: SearchHistory,
            position: Int,
        ) {
            (holder as RecyclerViewBinder.BinderViewHolder).apply {
                setValue(R.id.text_search_content, data.searchContent)
                // A contentType of 1 picks the search-history icon; any other value, for example
                // 0, picks the plain search icon.
                setValue(R.id.image_search_type,
                    if (data.contentType == 1) R.drawable.ic_browser_search_history else R.drawable.ic_browser_search)
            }
        }
    }
}
