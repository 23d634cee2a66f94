/*
 * Matches list items to view types by comparing UiDownload.type against a fixed value for each
 * filter code. Items must be UiDownload or the cast throws, and an unknown filter code throws
 * NullPointerException.
 */
package com.galrifen.player.ui.fragment

import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.player.bean.ui.UiDownload

class ItemTypeFilter<T>(val type: Int) : RecyclerViewBinder.ItemDataTypeTeller<T> {
    override fun matches(item: T): Boolean {
        return when (type) {
            // The mapping is crossed: code 1 accepts item type 0 and code 0 accepts item type 1,
            // so PLAIN_TYPE picks type 1 rows.
            1 -> (item as UiDownload).type == 0
            0 -> (item as UiDownload).type == 1
            2 -> (item as UiDownload).type == -1
            else -> throw NullPointerException()
        }
    }

    companion object {
        val PLAIN_TYPE = ItemTypeFilter<UiDownload>(0)
        val SPECIAL_TYPE = ItemTypeFilter<UiDownload>(1)
        val TASK_TYPE = ItemTypeFilter<UiDownload>(2)
    }


}
