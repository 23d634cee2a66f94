/*
 * Holds sets of selected and disabled items over a fixed list and tells an optional listener when
 * the selection is cleared.
 */
package com.valvatec.base.ui

import java.util.HashSet

class SelectionManager<T>(val dataList: List<T>) {
    var selected = HashSet<T>()
    val disabled = HashSet<T>()
    var listener: SelectionListener<T>? = null

    fun clearSelection() {
        if (selected.isNotEmpty()) {
            selected.clear()
            listener?.onSelectionChanged(SelectionListener.TYPE_CLEAR, dataList)
        }
    }

    fun getSelectedCount(): Int {
        return selected.size
    }

    fun isAllSelected(): Boolean {
        // Disabled items count as unselectable: 10 items with 2 disabled and 8 selected gives
        // true, and an empty selection is never all.
        return selected.isNotEmpty() && selected.size == dataList.size - disabled.size
    }

    interface SelectionListener<T> {
        companion object {
            const val TYPE_CLEAR = 0x0002
        }

        fun onSelectionChanged(type: Int, items: List<T>)
    }
}
