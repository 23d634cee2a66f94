/*
 * Binds a download row by delegating to the fragment. Type 0 sets up a download task row and type
 * 1 an ad row, while any other code throws NullPointerException. The target must be a
 * DownloadsFragment.
 */
package com.galrifen.player.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.player.bean.ui.UiDownload

class ItemViewBinder<T>(private val type: Int, private val target: Any) : RecyclerViewBinder.ItemDataBinder<UiDownload> {
    override fun bind(view: RecyclerView, holder: RecyclerViewBinder.ItemHolder, item: UiDownload, position: Int) {
        val fragment = target as DownloadsFragment
        when (type) {
            0 -> {
                fragment.initDownloadTaskView(item, holder)

            }
            1 -> {
                fragment.initAdItemView(item, holder)
            }
            else -> throw NullPointerException()
        }
    }

}
