/*
 * List fragment that toggles selection through the ViewModel on each item click. It redraws on
 * every select_change event and then calls onSelectChange so subclasses can update.
 */
package com.galrifen.player.base.vm.list

import android.os.Bundle
import android.view.View
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder

abstract class BaseSelectVMFragment<T : BaseSelectViewModel<DATA>, DATA>
    : BaseVMListFragment<T, DATA>() {

    abstract override fun bindItem(builder: RecyclerViewBinder.Builder)

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        vm().bindVmEventHandler(this, "select_change") { it: Any? ->
            val pos = it as Int?
            val listData = vm().listData
            // A valid position redraws one row; -1 from selectAll or unselectAll, or any
            // out-of-range position, redraws the whole list. With five items, 2 refreshes row 2
            // only.
            if (pos != null && pos >= 0 && pos < (listData?.size ?: 0)) {
                recyclerViewBinding?.refreshItem(pos)
            } else {
                recyclerViewBinding?.refresh()
            }
            onSelectChange()
        }
    }

    abstract fun onSelectChange()

    override fun onItemClick(view: View?, item: DATA?, pos: Int) {
        vm().select(pos)
    }

    override fun onTitleRightViewClick(v: View, pos: Int) {

    }
}
