/*
 * Shows the browser's open tabs as a two-column grid where the user can open, close, swipe away,
 * add or clear tabs. The tab list comes from BrowserTabManager, is bound to the RecyclerView
 * through RecyclerViewBinder under TabSwitcherVM._data_list, and is copied into the view model by
 * initData. Deletions go through the view model, which updates the manager and republishes the
 * list. The manager is never left empty here: closing the last tab or clearing all opens a fresh
 * active tab before the page closes.
 */
package com.galrifen.bwsr.page

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder
import com.lib.mvvm.binding.ViewBinding
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.mvvm.recyclerviewbinding.diff.DiffCallback
import com.veltetor.videoplaymd.R
import com.valvatec.base.BaseFragment
import com.valvatec.base.dialog.WarnDialog
import com.galrifen.bwsr.helper.BrowserPreviewCache
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.pojo.BrowserTab
import com.galrifen.browser.BrowserReporter
import com.galrifen.bwsr.view.SwipeToCloseTabListener
import com.galrifen.bwsr.view.TabGridItemDecorator
import java.io.File

class TabSwitcherFragment : BaseFragment<TabSwitcherVM>() {

    override fun getNavigateId() = R.id.a57

    override fun layoutId() = R.layout.bg

    override fun pageName() = "multi_window"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabs()
        // The new-tab button closes the page through super.onBackPressed even when the tab limit
        // blocks the add, so only the toolbar's back arrow reports "back".
        requireView().findViewById<AppCompatTextView>(R.id.mq).setOnClickListener {
            addTab()
            super.onBackPressed()
        }

        requireView().findViewById<Toolbar>(R.id.a6z).setNavigationOnClickListener { onBackPressed() }
        requireView().findViewById<Toolbar>(R.id.a6z).inflateMenu(R.menu.g)
        // Any item of this menu opens the clear-all confirmation; returning true marks the click
        // as handled.
        requireView().findViewById<Toolbar>(R.id.a6z).setOnMenuItemClickListener { menu ->
            BrowserReporter.reportClick("close_all", pageName(), null)
            WarnDialog()
                .setTitle(getString(R.string.d6))
                .setContent(getString(R.string.a6v))
                .setNegativeButton(getString(R.string.cz))
                .setPositiveButton(getString(R.string.d6))
                .setNegativeClick {
                    BrowserReporter.reportDialogClick(
                        "clear_tabs",
                        pageName(),
                        mapOf("result" to "cancel")
                    )
                }
                .setPositiveClick {
                    BrowserReporter.reportDialogClick(
                        "clear_tabs",
                        pageName(),
                        mapOf("result" to "delete")
                    )
                    // The clicked item is hidden before the tabs are cleared.
                    requireView().findViewById<Toolbar>(R.id.a6z)?.menu?.findItem(menu.itemId)?.isVisible = false
                    deleteAll()
                }
                .show(childFragmentManager, "clear_tabs")
            true
        }
    }

    /**
     * Binds the manager's tab list first, then copies it into the view model, so later deletions
     * edit the view model's copy and rebind from it.
     */
    private fun initTabs() {
        val tabs = BrowserTabManager.tabs
        vm().apply {
            bind(
                TabSwitcherVM._data_list,
                RecyclerViewBinder.Builder()
                    .apply { recyclerView = requireView().findViewById<RecyclerView>(R.id.zv) }
                    .apply { items = tabs }
                    .apply { layoutManager = GridLayoutManager(this@TabSwitcherFragment.context, 2) }
                    .apply { diffCallback = object : DiffCallback<BrowserTab>() {
                        // Rows count as unchanged when url and title match, so a new favicon or
                        // preview alone does not redraw a row.
                        override fun areContentsTheSame(oldItem: BrowserTab, newItem: BrowserTab): Boolean {
                            return oldItem.url == newItem.url && oldItem.title == newItem.title
                        }

                        // Row identity is the tab id, so a tab whose url changes stays the same
                        // row.
                        override fun areItemsTheSame(oldItem: BrowserTab, newItem: BrowserTab): Boolean {
                            return oldItem.id == newItem.id
                        }
                    } }
                    .apply { itemDecoration = TabGridItemDecorator(requireContext()) }
                    .register<BrowserTab>(
                        R.layout.bp,
                        { rv, h -> val holder = h as RecyclerViewBinder.BinderViewHolder
                            // Wired once per holder, the close button reads the tab from
                            // itemView.tag, which the bind step refreshes each time the holder
                            // shows a new item.
                            holder.getView<View>(R.id.n4).setOnClickListener {
                                onTabDeleted(holder.itemView.tag as BrowserTab)
                            }
                            val preview = holder.getView<ImageView>(R.id.n6)
                            // The preview view gets a ThumbnailBinder, so setValue on it accepts
                            // either a File or a Bitmap.
                            holder.binders.put(
                                R.id.n6,
                                ViewBinding(preview, null, viewLifecycleOwner, ThumbnailBinder())
                            )
                        },
                        { rv, h, item, _ -> val holder = h as RecyclerViewBinder.BinderViewHolder
                            val title = titleFormat(item, requireContext())
                            holder.setValue(R.id.a6e, title)
                            // Tabs without a favicon show a fixed placeholder drawable.
                            holder.setValue(R.id.n5, item.favicon ?: R.drawable.th)

                            // in-memory preview first, else the stored preview file
                            val thumbnail = BrowserPreviewCache.previewCache.get("browser" + item.id)
                                ?: BrowserPreviewCache.instance.getPreviewFile(
                                    requireContext(),
                                    item.id
                                )
                            holder.setValue(R.id.n6, thumbnail)

                            // Set last, so the close button always acts on the tab this row
                            // currently shows.
                            holder.itemView.tag = item
                        },
                        null
                    )
                    .apply { itemClickListener = RecyclerViewBinder.OnItemClickListener<Any> { view, data, position ->
                        onTabSelected(data as BrowserTab)
                    } }
                    .build()
            )

            // Swiping a tab away takes the same delete path as its close button.
            val callback = SwipeToCloseTabListener(object : SwipeToCloseTabListener.TabSwipedListener {
                override fun onTabSwiped(tab: BrowserTab) {
                    onTabDeleted(tab)
                }
            })
            ItemTouchHelper(callback).attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.zv))

            initData(
                tabs
            )

            goToSelectTab()
        }
    }

    /**
     * Waits for the next pre-draw so the adapter has its rows, then scrolls to the active tab. No
     * active tab, an empty list, or an active tab not in the list gives position -1, and no scroll
     * happens. With six tabs and the sixth active, position is 5, which is row three of the
     * two-column grid.
     */
    private fun goToSelectTab() {
        requireView().findViewById<RecyclerView>(R.id.zv)?.apply {
            doOnPreDraw {
                val selectTab = BrowserTabManager.activeTab
                val tabs = BrowserTabManager.tabs
                val position = if (selectTab == null || tabs.isEmpty()) -1 else tabs.indexOf(selectTab)
                if (position != -1) {
                    requireView().findViewById<RecyclerView>(R.id.zv).scrollToPosition(position)
                }
            }
        }
    }

    /**
     * Clears every tab, then adds a new active tab so the browser still has one when the page
     * closes.
     */
    fun deleteAll() {
        vm().deleteAll()
        BrowserTabManager.addTabWithUrl(isActive = true)
        super.onBackPressed()
    }

    /**
     * Reports the close, then removes the tab through the view model. If that left no tabs, a new
     * active tab is opened and the page closes; otherwise the grid scrolls back to the active tab.
     */
    fun onTabDeleted(tab: BrowserTab) {
        BrowserReporter.reportClick("close_tab", pageName(), null)
        vm().deleteTab(tab)
        if (BrowserTabManager.getTabCount() == 0) {
            BrowserTabManager.addTabWithUrl(isActive = true)
            super.onBackPressed()
        } else {
            goToSelectTab()
        }
    }

    /**
     * Makes the tapped tab active and closes the page so the browser shows it.
     */
    fun onTabSelected(tabData: BrowserTab) {
        BrowserReporter.reportClick("select_tab", pageName(), null)
        BrowserTabManager.setActiveTab(tabData)
        super.onBackPressed()
    }

    /**
     * Below the manager's tab limit this adds a new active tab; at the limit it only shows a
     * toast. It never closes the page itself; the caller does that.
     */
    fun addTab() {
        if (!BrowserTabManager.isTabLimitReached()) {
            BrowserReporter.reportClick("new", pageName(), null)
            BrowserTabManager.addTabWithUrl(isActive = true)
        } else {
            Toast.makeText(requireContext(), getString(R.string.e9), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only this path reports "back"; the other ways out call super.onBackPressed directly and skip
     * the report.
     */
    override fun onBackPressed() {
        BrowserReporter.reportClick("back", pageName(), null)
        super.onBackPressed()
    }

    /**
     * A tab on BrowserTab.DEFAULT_URL shows DEFAULT_TITLE whatever its title is; a tab with an
     * empty title shows its url; any other tab shows its title.
     */
    fun titleFormat(tab: BrowserTab, context: Context): String {
        return when {
            tab.url == BrowserTab.DEFAULT_URL -> BrowserTab.DEFAULT_TITLE
            tab.title.isEmpty() -> tab.url
            else -> tab.title
        }
    }

    /**
     * A File is loaded as a bitmap through Glide with memory and disk caching turned off, so a
     * preview file written again is read again instead of served from a cache. A Bitmap is set
     * directly. Any other value, null included, leaves the image as it was.
     */
    class ThumbnailBinder(): ViewBinding.ViewConsumer<View, Any?> {
        override fun accept(view: View, value: Any?) {
            view as ImageView
            when (value) {
                is File -> {
                    val fullPath = Glide.with(view).asBitmap()
                    val origin =
                        fullPath.load(value)

                    @Suppress("CheckResult")
                    origin
                        .set(BitmapEncoder.COMPRESSION_QUALITY, 80)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view)
                }
                is Bitmap -> view.setImageBitmap(value)
            }
        }
    }
}
