/*
 * A base fragment for list screens that hands list setup to an ItemDelegate. onCreate installs a
 * DefaultListFragmentDelegate unless one was already assigned. After that, the layout id, the
 * binder builder, adapter reads and saved-state restore all go through that delegate. Subclasses
 * must supply bindItem and onItemClick. By default a long click returns false and a title-right
 * click does nothing.
 */
package com.galrifen.player.base.vm.list

import android.os.Bundle
import android.view.View
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.base.vm.delegate.DefaultListFragmentDelegate
import com.galrifen.player.base.vm.delegate.ItemDelegate
import com.galrifen.player.base.vm.delegate.ListDelegate

abstract class BaseVMListFragment<T : BaseListViewModel<DATA>, DATA> : BaseVMFragment<T>(),
    ListDelegate<DATA> {

    /**
     * Can be assigned before onCreate to replace the default delegate. Any read before it is set
     * throws UninitializedPropertyAccessException.
     */
    lateinit var listFragmentDelegate: ItemDelegate

    // Reads always come from the delegate; the setter only stores the value
    var recyclerViewBinding: RecyclerViewBinder? = null
        get() = listFragmentDelegate.getAdapter()

    abstract override fun bindItem(builder: RecyclerViewBinder.Builder)

    override fun getLayoutId(): Int = listFragmentDelegate.getLayoutRes()

    open fun initRecyclerViewBinding(): RecyclerViewBinder.Builder {
        return listFragmentDelegate.getBinder()
    }

    override fun initView(savedInstanceState: Bundle?) {
        listFragmentDelegate.restoreState(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isInitialized check keeps a delegate that was assigned earlier instead of
        // overwriting it.
        if (!this::listFragmentDelegate.isInitialized) {
            listFragmentDelegate = DefaultListFragmentDelegate<DATA>(this)
        }
    }

    abstract override fun onItemClick(view: View?, data: DATA?, position: Int)

    override fun onItemLongClick(view: View?, data: DATA, position: Int): Boolean {
        return false
    }

    override fun getContentView(): View? = contentView

    override fun onTitleRightViewClick(v: View, index: Int) {
    }
}
