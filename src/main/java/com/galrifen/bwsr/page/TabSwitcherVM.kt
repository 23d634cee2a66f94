/*
 * Keeps the tab switcher's own copy of the tab list and publishes it to the bound list under
 * _data_list. Each delete first removes the tabs from BrowserTabManager, then edits the copy and
 * publishes it again. initData only fills the copy and publishes nothing.
 */
package com.galrifen.bwsr.page

import android.content.Context
import com.lib.mvvm.recyclerviewbinding.diff.DiffListHolder
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.pojo.BrowserTab

class TabSwitcherVM(context: Context) :
    AndroidViewModel(context) {

    var dataList = mutableListOf<BrowserTab>()

    companion object {
        const val _data_list = "_data_list"
    }

    /**
     * Publishes the emptied list itself, while deleteTab wraps the list in a DiffListHolder.
     */
    fun deleteAll() {
        BrowserTabManager.deleteAllTabs()
        dataList.clear()
        setBindingValue(_data_list, dataList)
    }

    fun deleteTab(tab: BrowserTab) {
        BrowserTabManager.deleteTab(tab)
        dataList.remove(tab)
        setBindingValue(_data_list, DiffListHolder(dataList))
    }

    fun initData(tabs: List<BrowserTab>) {
        dataList.clear()
        dataList.addAll(tabs)
    }

}
