/*
 * Adds selection to a list ViewModel, keyed by getObjId, so an item stays selected across list
 * reloads as long as its id matches. Every toggle calls the onSelectChange hook and fires
 * select_change. The event carries the position, or -1 after bulk changes, and the selecting
 * fragment uses it to choose between a row refresh and a full refresh.
 */
package com.galrifen.player.base.vm.list

import android.content.Context

abstract class BaseSelectViewModel<DATA>(context: Context) : BaseListViewModel<DATA>(context) {

    companion object

    var selectIdsMap = mutableMapOf<Any, DATA>()

    abstract fun getObjId(item: DATA): Any

    abstract fun onSelectChange(pos: Int, item: DATA, selected: Boolean)

    fun isSelect(item: DATA): Boolean {
        selectIdsMap.keys.forEach { if (it == getObjId(item)) return true }
        return false
    }

    fun select(pos: Int) {
        val listData = this.listData ?: return
        select(listData[pos], pos)
    }

    fun select(item: DATA) {
        val listData = this.listData ?: return
        // An item not found in listData gets position -1; it is still toggled, and the fragment
        // refreshes the whole list.
        select(item, listData.indexOf(item))
    }

    fun selectAll() {
        val listData = this.listData ?: return
        listData.forEachIndexed { index, data ->
            val objId = getObjId(data)
            if (selectIdsMap[objId] == null) {
                selectIdsMap[objId] = data
                onSelectChange(index, data, true)
            }
        }
        fireEvent("select_change", -1)
    }

    fun unselectAll() {
        val listData = this.listData ?: return
        selectIdsMap.forEach {
            // Items no longer in listData are reported with position -1.
            onSelectChange(listData.indexOf(it.value), it.value, false)
        }
        selectIdsMap.clear()
        fireEvent("select_change", -1)
    }

    private fun select(item: DATA, pos: Int) {
        val objId = getObjId(item)
        val select: Boolean
        if (selectIdsMap[objId] == null) {
            selectIdsMap[objId] = item
            select = true
        } else {
            selectIdsMap.remove(objId)
            select = false
        }
        onSelectChange(pos, item, select)
        fireEvent("select_change", pos)
    }

    val selectObjList: List<DATA> get() = selectIdsMap.values.toList()

    fun selectedNum(): Int {
        // Counts only selected items present in the current listData, so it can be lower than the
        // size of selectObjList.
        return listData?.filter { isSelect(it) }?.size ?: 0
    }
}
