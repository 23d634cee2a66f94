package com.galrifen.bwsr.page

import androidx.recyclerview.widget.RecyclerView

import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.pojo.SearchHistory

class HistoryItemBinder : RecyclerViewBinder.ItemDataBinder<SearchHistory> {

    companion object {
        /**
         * A single shared binder, registered for the history item layout in the fragment.
         */
        val instance = HistoryItemBinder()
    }

    override fun bind(
        trackView: RecyclerView,
        holder: RecyclerViewBinder.ItemHolder,
        data: SearchHistory,
        position: Int,
    ) {
        (holder as RecyclerViewBinder.SimpleItemHolder).apply {
            setValue(R.id.text_search_content, data.searchContent)
            // A contentType of 1 gets the history icon. Every other value, including unknown ones,
            // gets the search icon.
            setValue(R.id.image_search_type,
                if (data.contentType == 1) R.drawable.ic_browser_search_history else R.drawable.ic_browser_search)
        }
    }
}
