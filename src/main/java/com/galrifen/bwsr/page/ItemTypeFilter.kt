/*
 * Tells the list binder which row type an item belongs to: filter type 0 matches History items and
 * type 1 matches Strings.
 */
package com.galrifen.bwsr.page

import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.bwsr.pojo.History

class ItemTypeFilter(private val type: Int) : RecyclerViewBinder.ItemDataTypeTeller<Any> {

    override fun matches(data: Any?): Boolean {
        return when (type) {
            0 -> data is History

            1 -> data is String

            else -> {
                throw NullPointerException()
            }
        }
    }

    /**
     * These are the shared instances used when registering row layouts.
     */
    companion object {
        val historyFilter = ItemTypeFilter(0)
        val stringFilter = ItemTypeFilter(1)
    }
}
