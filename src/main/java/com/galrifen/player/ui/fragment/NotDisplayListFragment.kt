/*
 * Base for selectable list pages that forward each selection change to an outside listener and
 * report the selected count through the view model; display clears the whole selection.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.player.base.vm.list.BaseSelectVMFragment
import com.galrifen.player.base.vm.list.BaseSelectViewModel

abstract class NotDisplayListFragment<T : BaseSelectViewModel<DATA>, DATA> :
    BaseSelectVMFragment<T, DATA>() {

    var onSelectChangeListener: SelectChangeListener? = null

    abstract override fun bindItem(builder: RecyclerViewBinder.Builder)

    interface SelectChangeListener {
        fun onSelectChange()
    }

    open fun display() {
        vm().unselectAll()
    }

    override fun onSelectChange() {
        onSelectChangeListener?.onSelectChange()
    }

    fun selectedNum(): Int {
        // Returns 0 while the fragment has no context, without touching vm().
        return if (context == null) 0 else {
            vm().selectedNum()
        }
    }

    override fun onTitleRightViewClick(v: View, index: Int) {
    }
}
