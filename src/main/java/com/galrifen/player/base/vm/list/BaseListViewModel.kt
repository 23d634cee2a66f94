/*
 * Base ViewModel for lists. Subclasses provide the LiveData, and each emission is stored in
 * listData. It then becomes a show_empty or show_list event, and for a non-empty list also a
 * list_data binding value that a bound RecyclerView binder picks up.
 */
package com.galrifen.player.base.vm.list

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.lib.mvvm.recyclerviewbinding.diff.DiffListHolder
import com.lib.mvvm.vm.AndroidViewModel

abstract class BaseListViewModel<DATA>(context: Context) : AndroidViewModel(context) {

    companion object

    var listData: List<DATA>? = null


    abstract fun listLiveData(owner: LifecycleOwner): LiveData<List<DATA>>

    open fun isUsedDiff() = false

    fun bindListLiveData(owner: LifecycleOwner) {
        listLiveData(owner).observe(owner, Observer { onListLiveDataUpdate(it) })
    }

    open fun onListLiveDataUpdate(list: List<DATA>?) {
        this.listData = list
        // A null or empty list only fires show_empty, so list_data keeps its previous value.
        if (list.isNullOrEmpty()) {
            fireEvent("show_empty")
        } else {
            fireEvent("show_list")
            setBindingValue("list_data", list.let { if (isUsedDiff()) DiffListHolder(it as MutableList<*>) else it })
        }
    }
}
