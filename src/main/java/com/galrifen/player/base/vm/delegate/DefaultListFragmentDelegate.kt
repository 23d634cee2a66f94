/*
 * Supplies the standard list screen for a ListDelegate host: layout, RecyclerView, empty
 * placeholder and the binder that feeds items to the list. restoreState wires all of it once the
 * host's content view exists. getAdapter and getStateView return what it built, and both are null
 * until then. The host provides item binding through bindItem, click handling, the lifecycle owner
 * and the list ViewModel.
 */
package com.galrifen.player.base.vm.delegate

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.widget.PlaceholderStateView

class DefaultListFragmentDelegate<T>(private val host: ListDelegate<T>) : ItemDelegate {


    lateinit var rootView: View

    lateinit var recyclerView: RecyclerView

    var recyclerViewBinding: RecyclerViewBinder? = null

    var emptyView: PlaceholderStateView? = null


    override fun getBinder(): RecyclerViewBinder.Builder =
        RecyclerViewBinder.Builder().also {
            it.recyclerView = recyclerView
            it.owner = host.viewLifecycleOwner
            host.bindItem(it)
            it.itemClickListener = host
            it.itemLongClickListener = host
        }

    override fun getAdapter(): RecyclerViewBinder? = recyclerViewBinding

    override fun getStateView(): PlaceholderStateView? = emptyView


    override fun getLayoutRes(): Int {
        return R.layout.mq
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // Requires the host's content view to be inflated already, and recyclerView must be found
        // before getBinder reads it.
        rootView = host.contentView!!
        recyclerView = rootView.findViewById(R.id.zu)

        emptyView = PlaceholderStateView(host.requireContext(), recyclerView)
        emptyView!!.apply {
            emptyIconRes = R.drawable.empty
            setEmptyText(rootView.context.getString(R.string.oi))
            showEmpty(false)
        }

        // These handlers are registered before the list LiveData is observed, so the event from
        // the first update reaches them.
        host.vm().bindVmEventHandler(host.viewLifecycleOwner, "show_list") { _: Any? ->
            emptyView!!.showContent()
        }
        host.vm().bindVmEventHandler(host.viewLifecycleOwner, "show_empty") { _: Any? ->
            emptyView!!.showError()
        }

        recyclerViewBinding = getBinder().build()

        host.vm().bind("list_data", recyclerViewBinding)
        host.vm().bindListLiveData(host.viewLifecycleOwner)
    }
}
