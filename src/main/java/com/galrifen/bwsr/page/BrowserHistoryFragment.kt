/*
 * Shows the browser history list with a toolbar for going back and clearing everything, and opens
 * a history entry in the browser when it is tapped. The view model owns the data. onCreate
 * subscribes to its "_history_no_history" event, onViewCreated builds the RecyclerViewBinder and
 * binds it under "_history_data", and onActivityCreated asks the view model to load data, so the
 * list is bound before loading starts. The empty-state event both switches the headers and sets
 * historiesClearable, which gates the clear-all dialog. Tapping an entry either returns to a
 * browser page already in the back stack or navigates to a new one.
 */
package com.galrifen.bwsr.page

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.valuebinding.ui.AbstractBindableView
import com.veltetor.videoplaymd.R
import com.valvatec.base.BaseFragment
import com.valvatec.base.dialog.WarnDialog
import com.galrifen.browser.BrowserReporter
import com.galrifen.bwsr.pojo.History
import com.galrifen.skin.content.res.SkinResources

class BrowserHistoryFragment : BaseFragment<BrowserHistoryVM>() {

    /**
     * Stays false until the view model reports that history exists, so the clear-all menu shows no
     * dialog before the first load.
     */
    @JvmField
    var historiesClearable: Boolean = false
    private val args: BrowserHistoryFragmentArgs by navArgs()

    companion object {
    }

    override fun layoutId(): Int {
        return R.layout.be
    }

    override fun pageName(): String {
        return "browser_history"
    }

    override fun getNavigateId(): Int {
        return R.id.d5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm().bindVmEventHandler(this, "_history_no_history") { noHistory: Boolean? ->
            requireNotNull(noHistory)
            // The binder is looked up through the view model rather than kept in a field; the safe
            // call skips the header changes if nothing is bound under that key yet.
            val binder = vm().getBinding("_history_data") as RecyclerViewBinder?
            binder?.apply {
                wrapperAdapter?.setHeaderViewVisible(noHistory)
                // Header index 1 is hidden on every event, whatever noHistory says.
                wrapperAdapter?.setHeaderViewVisible(1, false)
            }
            this.historiesClearable = !noHistory
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()
        initHistoryList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        vm().initData()
    }

    private fun initToolbar() {
        requireView().findViewById<Toolbar>(R.id.a6z).title = getString(R.string.do_rr0)
        requireView().findViewById<Toolbar>(R.id.a6z).setNavigationOnClickListener {
            onBackPressed()
        }
        setMenu(requireView().findViewById<Toolbar>(R.id.a6z), R.menu.c, Toolbar.OnMenuItemClickListener {
            // The click is reported every time, but the dialog and the "history_clear" page view
            // happen only when historiesClearable is true.
            BrowserReporter.instance.reportClick("clear_all", pageName(), null)

            if (historiesClearable) {
                WarnDialog().setTitle(getString(R.string.d0)).setContent(getString(R.string.d2))
                    .setNegativeButton(getString(R.string.cz))
                    .setPositiveButton(getString(R.string.d4))
                    .setNegativeClick {
                        BrowserReporter.instance.reportDialogClick("clear_all_history", pageName(), mapOf("result" to false))
                    }.setPositiveClick {
                        // Deletion runs only on the positive button; the negative button just
                        // reports a false result.
                        vm().deleteAllHistory()
                        BrowserReporter.instance.reportDialogClick("clear_all_history", pageName(), mapOf("result" to true))
                    }.show(childFragmentManager, "dialog")

                BrowserReporter.instance.reportPageView("history_clear")
            }

            // Returns true even when nothing was clearable, so the click is always consumed here.
            return@OnMenuItemClickListener true
        })
    }

    private fun initHistoryList() {
        val binder = RecyclerViewBinder.Builder()
            .apply { recyclerView = requireView().findViewById(R.id.a1i) }
            .setHeader(object : AbstractBindableView() {
                override fun createView(parent: ViewGroup): View {
                    val view = LayoutInflater.from(requireContext()).inflate(R.layout.bi, parent, false)

                    view.findViewById<TextView>(R.id.a5n).setText(R.string.dz)

                    return view
                }
            }, false)
            .addHeader(object : AbstractBindableView() {
                override fun createView(parent: ViewGroup): View {
                    val view = LayoutInflater.from(context).inflate(R.layout.bl, parent, false)

                    return view
                }
            }.apply {
                visible = true
            }, true)
            .register(
                R.layout.bn,
                RecyclerViewBinder.ItemViewBinder { recyclerView, itemHolder ->
                    val h = itemHolder as RecyclerViewBinder.BinderViewHolder
                    h.getView<ImageView>(R.id.n0).setOnClickListener {
                        // The holder's position is read inside the listener, at click time rather
                        // than at bind time.
                        vm().deleteHistory(h.position)

                        BrowserReporter.instance.reportClick("clear_item", pageName(), null)
                    }
                    // Each row's view gets a fresh oval drawable filled with the current skin
                    // color.
                    SkinResources.getColor(requireContext(), R.color.bb).let {
                        val drawable = GradientDrawable()
                        drawable.setColor(it)
                        drawable.shape = GradientDrawable.OVAL

                        h.getView<View>(R.id.le).background = drawable
                    }
                    SkinResources.getColor(requireContext(), R.color.bb).let {
                        val drawable = GradientDrawable()
                        drawable.setColor(it)
                        drawable.shape = GradientDrawable.OVAL

                        h.getView<View>(R.id.le).background = drawable
                    }
                },
                HistoryItemBinder,
                ItemTypeFilter.historyFilter
            )
            .register(R.layout.bk, null, StringItemBinder, ItemTypeFilter.stringFilter)
            .apply { itemClickListener = RecyclerViewBinder.OnItemClickListener<Any> { view, data, position ->
                if (data is History) {
                    // Only History rows navigate; string rows pass through this listener with no
                    // effect.
                    goToWebsiteByUrl(data.url)

                    com.didiglobal.booster.instrument.c.logInfo("BrowserHistoryFragment", "click item ${data.title}")
                }
            } }
            .build()

        // This is the binding that the empty-state handler in onCreate later fetches by the same
        // key.
        vm().bind("_history_data", binder)
    }

    fun goToWebsiteByUrl(url: String?) {
        BrowserReporter.instance.reportAction("history_content", mapOf("content" to url))

        // Reuse the browser page in the back stack if there is one, otherwise open a new one
        try {
            // getBackStackEntry throws IllegalArgumentException when no entry for that destination
            // exists, which sends control to the catch branch.
            findNavController().getBackStackEntry(R.id.d3)
            com.google.android.material.internal.c.get("event_load_url").post(url)
            // Popping with inclusive set to false leaves that browser entry on top instead of
            // removing it.
            findNavController().popBackStack(R.id.d3, false)
        } catch (e: IllegalArgumentException) {
            // The new page gets the URL and carries over this fragment's own refer argument, while
            // config keeps its default of 0.
            this.navigate(R.id.d8, BrowserFragmentArgs(url = url, refer = args.refer).toBundle())
        }
    }
}
