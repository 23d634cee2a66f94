/*
 * Title-bar list fragment that hands layout, RecyclerView setup and empty-state handling to an
 * ItemDelegate. That is the default delegate unless one was assigned earlier. initView wires the
 * delegate once the view exists, so subclasses only supply item binding and click handling.
 */
package com.galrifen.player.base.vm.list

import android.os.Bundle
import android.view.View
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.base.vm.delegate.DefaultListFragmentDelegate
import com.galrifen.player.base.vm.delegate.ItemDelegate
import com.galrifen.player.base.vm.delegate.ListDelegate

abstract class BaseTitleVMListFragment<T : BaseListViewModel<DATA>, DATA>
    : BaseTitleVMFragment<T>(), ListDelegate<DATA> {

    override fun getContentLayoutId(): Int {
        // Reads the delegate, so it must not run before onCreate has set listFragmentDelegate.
        return listFragmentDelegate.getLayoutRes()
    }

    // Reads always come from the list delegate; the stored value is only written
    var recyclerViewBinding: RecyclerViewBinder? = null
        get() = listFragmentDelegate.getAdapter()

    lateinit var listFragmentDelegate: ItemDelegate

    abstract override fun bindItem(recyclerViewBinding: RecyclerViewBinder.Builder)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::listFragmentDelegate.isInitialized)
            listFragmentDelegate = DefaultListFragmentDelegate(this)
    }

    open fun initRecyclerViewBinding(): RecyclerViewBinder.Builder {
        // Each call returns a new builder from the delegate.
        return listFragmentDelegate.getBinder()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Called from initView so the delegate can read contentView; until then
        // recyclerViewBinding is null.
        listFragmentDelegate.restoreState(savedInstanceState)

    }


    abstract override fun onItemClick(view: View?, item: DATA?, pos: Int)

    override fun onItemLongClick(view: View?, item: DATA?, pos: Int): Boolean {
        return false
    }

    override fun getContentView(): View? = contentView

    override fun onTitleRightViewClick(v: View, pos: Int) {

    }

}
