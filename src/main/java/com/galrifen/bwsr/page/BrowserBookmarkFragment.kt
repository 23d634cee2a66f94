/*
 * Shows the bookmark list in a RecyclerView built with RecyclerViewBinder and switches between a
 * browsing mode and an editing mode, which is held in the view model's editing flag. While
 * browsing, a tap opens the bookmark's URL, and a long press turns on editing and selects the
 * pressed row. While editing, taps toggle rows in the view model's selector and the drag handle
 * starts an ItemTouchHelper drag. The delete button (a62) and the edit button (a63) act on the
 * current selection. The view model reports back through named events registered in onCreate, and
 * those handlers refresh the list, the toolbar and the action-mode title. initBookmarks runs from
 * onViewCreated because it needs the inflated view, and it publishes the binder under
 * "_bookmark_data", where the event handlers look it up again.
 */
package com.galrifen.bwsr.page

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.sharedpreferences.io.gone
import com.didiglobal.booster.instrument.sharedpreferences.io.show
import com.google.android.material.internal.EventChannels
import com.lib.mvvm.binding.ViewBinding
import com.lib.mvvm.event.ToolbarEventBinder
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder.BinderViewHolder
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder.ItemDataBinder
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder.ItemViewBinder
import com.lib.valuebinding.ui.AbstractBindableView
import com.veltetor.videoplaymd.R
import com.valvatec.base.BaseFragment
import com.valvatec.base.dialog.WarnDialog
import com.valvatec.base.widget.CheckableImageView
import com.galrifen.browser.BrowserReporter
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.bwsr.view.DragItemUpDownCallback
import com.galrifen.skin.content.res.SkinResources
import java.util.ArrayList

class BrowserBookmarkFragment : BaseFragment<BrowserBookmarkVM>() {

    /**
     * Arguments are read lazily through FragmentArgumentsGetter, so a fragment without an
     * arguments bundle fails with IllegalStateException only when args is first read, in the
     * fallback branch of goToWebsiteByUrl.
     */
    private val argsDelegate =
        NavArgsLazy(BrowserBookmarkFragmentArgs::class, FragmentArgumentsGetter(this))
    private val args: BrowserBookmarkFragmentArgs
        get() = argsDelegate.value

    /**
     * Created on first use; initBookmarks attaches it to the list before any row's handle can call
     * startDrag.
     */
    private val itemDragHelperDelegate = lazy {
        ItemTouchHelper(DragItemUpDownCallback(BookmarkDragCallback(this)))
    }
    val itemDragHelper: ItemTouchHelper
        get() = itemDragHelperDelegate.value

    /**
     * 是否有整理过书签
     */
    @JvmField
    var hasResortBookmarks = false

    /**
     * Requires the fragment's view. Steps run in order: attach the drag helper, build the binder,
     * style and wire the delete and edit buttons, then hand the finished binder to the view model
     * last.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initBookmarks() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.a1i)
        itemDragHelper.attachToRecyclerView(recyclerView)

        val builder = RecyclerViewBinder.Builder()
        builder.recyclerView = recyclerView
        // The header's visibility is switched by the "_bookmark_no_bookmark" handler through
        // setHeaderViewVisible, so it is shown only when the list is empty.
        builder.setHeader(object : AbstractBindableView() {
            override fun createView(container: ViewGroup): View {
                val view =
                    LayoutInflater.from(requireContext()).inflate(R.layout.bi, container, false)
                view.findViewById<TextView>(R.id.a5n).setText(R.string.dy)
                return view
            }
        }, true)
        // The ItemViewBinder styles the row's views and installs the touch listener without any
        // data; the ItemDataBinder then fills the row for each Bookmark and its position.
        builder.register(
            R.layout.bh,
            object : ItemViewBinder {
                override fun bind(
                    parent: RecyclerView?,
                    viewHolder: RecyclerViewBinder.ItemHolderView?
                ) {
                    val holder = viewHolder as BinderViewHolder

                    // A new oval drawable, tinted with the current skin colour, is built on each
                    // call.
                    holder.getView<View>(R.id.le).background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(SkinResources.getColor(requireContext(), R.color.bb))
                    }

                    holder.getView<CheckableImageView>(R.id.ei).run {
                        val context = requireContext()
                        // StateListDrawable uses the first state set that matches. Checked and
                        // pressed both show the checked image, and the empty set, which matches
                        // any state, has to be added last as the fallback.
                        val stateListDrawable = StateListDrawable()
                        val normalDrawable = SkinResources.getDrawable(context, R.drawable.sp)
                        val checkedDrawable = SkinResources.getDrawable(context, R.drawable.sq)
                        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
                        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), checkedDrawable)
                        stateListDrawable.addState(intArrayOf(), normalDrawable)
                        setImageDrawable(stateListDrawable)

                        // Values later bound to R.id.ei, such as the Boolean from setValueOrHide,
                        // go through CheckedStateBinder, which turns them into isChecked.
                        holder.binders[R.id.ei] =
                            ViewBinding(this, null, viewLifecycleOwner, CheckedStateBinder())
                    }

                    // A drag starts only in editing mode and only on ACTION_DOWN. Returning false
                    // leaves the touch unconsumed, so other handling of the event still runs.
                    holder.getView<ImageView>(R.id.my).setOnTouchListener { v, event ->
                        if (vm().editing) {
                            if (event.action == MotionEvent.ACTION_DOWN) {
                                parent?.findViewHolderForLayoutPosition(holder.dataPosition)?.let {
                                    itemDragHelper.startDrag(it)
                                }
                            }
                        }
                        return@setOnTouchListener false
                    }
                }
            }, object : ItemDataBinder<Bookmark> {
                override fun bind(
                    parent: RecyclerView?,
                    viewHolder: RecyclerViewBinder.ItemHolder?,
                    data: Bookmark?,
                    position: Int
                ) {
                    val holder = viewHolder as BinderViewHolder

                    // Bind views
                    holder.setValueOrHide(
                        R.id.my,
                        if (vm().editing) R.drawable.sn else null,
                        true
                    )
                    // The checkbox state is looked up by position in selector.dataList, so that
                    // list must be in the same order as the adapter's items. Outside editing it
                    // gets null, just like the drag handle above.
                    holder.setValueOrHide(R.id.ei, if (vm().editing) (vm() as BrowserBookmarkVM).selector.selected.contains(
                        (vm() as BrowserBookmarkVM).selector.dataList[position]
                    ) else null, true)
                    // data!! throws NullPointerException if a row is bound without a Bookmark.
                    holder.setValue(R.id.a6g, data!!.title)
                    holder.setValue(R.id.a6f, data.url)
                    // A null logo falls back to the default drawable th.
                    holder.setValue(R.id.n8, data.logo ?: R.drawable.th)

                    holder.itemView.run {
                        tag = data
                    }
                }
            },
            null
        )
        // In editing mode a tap toggles the item. Disabled items are ignored, and the listener
        // gets 1 for an add or 2 for a removal, with a one-item list; for example, tapping a
        // selected row removes it and sends (2, [item]). Outside editing a null URL is opened as
        // an empty string.
        builder.itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, data: Any?, position: Int) {
                val bookmark = data as Bookmark
                if (vm().editing) {
                    val selectionManager = (vm() as BrowserBookmarkVM).selector

                    val item = selectionManager.dataList[position]
                    if (selectionManager.disabled.contains(item)) {
                        return
                    }
                    val isToUnselect = selectionManager.selected.contains(item)
                    val selectChangedType = if (isToUnselect) {
                        selectionManager.selected.remove(item)
                        2
                    } else {
                        selectionManager.selected.add(item)
                        1
                    }
                    selectionManager.listener?.onSelectionChanged(selectChangedType, listOf(item))
                } else {
                    goToWebsiteByUrl(bookmark.url.orEmpty())
                }
            }
        }
        // Always consumes the long press. If editing is already on, nothing changes. Otherwise
        // editing is turned on first, and the pressed item is added with change type 1 only if it
        // is neither disabled nor already selected.
        builder.itemLongClickListener = object : RecyclerViewBinder.OnItemLongClickListener<Any> {
            override fun onItemLongClick(view: View?, data: Any?, position: Int): Boolean {
                val bookmark = data as Bookmark
                if (vm().editing) {
                    return true
                }
                vm().editing = true

                val selectionManager = (vm() as BrowserBookmarkVM).selector

                val item = selectionManager.dataList[position]
                if (selectionManager.disabled.contains(item)) return true
                if (selectionManager.selected.contains(item)) return true

                selectionManager.selected.add(item)
                selectionManager.listener?.onSelectionChanged(1, listOf(item))
                return true
            }
        }
        val binder = builder.build()

        // 删除按钮：按启用状态设置文字颜色和图标
        requireView().findViewById<TextView>(R.id.a62)
            .setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(
                        SkinResources.getColor(requireContext(), R.color.bm),
                        SkinResources.getColor(requireContext(), R.color.bk)
                    )
                )
            )
        // The enabled and disabled states are exclusive, so the order of these two entries does
        // not change which icon is shown.
        requireView().findViewById<TextView>(R.id.a62)
            .setCompoundDrawablesWithIntrinsicBounds(null, requireContext().let {
                val stateListDrawable = StateListDrawable()
                val normalDrawable = SkinResources.getDrawable(it, R.drawable.st)
                val checkedDrawable = SkinResources.getDrawable(it, R.drawable.su)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), normalDrawable)
                stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), checkedDrawable)
                stateListDrawable
            }, null, null)

        // Only the dialog's positive button reports the action and calls deleteSelect. The button
        // is enabled only while at least one item is selected, as set in the
        // "_bookmark_select_changed" handler.
        requireView().findViewById<TextView>(R.id.a62).setOnClickListener {
            WarnDialog().setTitle(getString(R.string.d6))
                .setContent(getString(R.string.d7))
                .setPositiveButton(getString(R.string.d4))
                .setNegativeButton(getString(R.string.cz))
                .setPositiveClick {
                    BrowserReporter.reportAction(
                        "delete",
                        mapOf("click" to "true")
                    )
                    vm().deleteSelect()
                }.show(childFragmentManager, "dialog")
        }

        // This relies on the "_bookmark_select_changed" handler keeping the button visible only
        // when exactly one item is selected, so toList()[0] is that item.
        requireView().findViewById<TextView?>(R.id.a63)?.let {
            it.setOnClickListener {
                popupEditBookmarkDialog((vm() as BrowserBookmarkVM).selector.selected.toList()[0] as Bookmark)
            }
            // As with the delete button, the disabled colour entry must come before the empty
            // fallback set, because the first matching set wins; disabled uses bm and every other
            // state uses bk.
            it.setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(
                        SkinResources.getColor(requireContext(), R.color.bm),
                        SkinResources.getColor(requireContext(), R.color.bk)
                    )
                )
            )
        }

        // Bound last, so the view model receives a binder that is fully configured.
        vm().bind("_bookmark_data", binder)
    }

    override fun getNavigateId(): Int {
        return R.id.d1
    }

    /**
     * getBackStackEntry throws IllegalArgumentException when d3 is not on the back stack. If d3 is
     * there, the URL is posted on "event_load_url" and the stack is popped back to d3, keeping d3.
     * Otherwise the fragment navigates to d8 with the URL and args.refer. The parameter holds a
     * URL, and it is reported even when empty.
     */
    fun goToWebsiteByUrl(
        bookmark: String
    ) {
        BrowserReporter.reportAction(
            "bookmark_content",
            mapOf("content" to bookmark)
        )
        try {
            findNavController().getBackStackEntry(R.id.d3)
            EventChannels.get("event_load_url")
                .post(bookmark)
            findNavController().popBackStack(R.id.d3, false)
        } catch (e: IllegalArgumentException) {
            val bundle =
                BrowserFragmentArgs(
                    bookmark,
                    args.refer
                ).toBundle()

            navigate(R.id.d8, bundle)
        }
    }

    override fun layoutId(): Int {
        return R.layout.bc
    }

    /**
     * Acts as a select-all toggle for any action item. If every item is selected, the selection is
     * cleared; otherwise each item that is not disabled and not yet selected is added, and the
     * listener is told once. For example, with 5 items, 1 disabled and 2 selected, it sends (1,
     * [the 2 newly added items]).
     */
    override fun onActionItemClicked(
        mode: ActionMode,
        item: MenuItem
    ): Boolean {
        with((vm() as BrowserBookmarkVM).selector) {
            if (isAllSelected()) {
                clearSelection()
            } else if (!isAllSelected()) {
                val addedItems = ArrayList<Bookmark>()
                dataList.forEach {
                    if (disabled.contains(it)) return@forEach
                    if (selected.add(it)) {
                        addedItems.add(it)
                    }
                }
                if (addedItems.isNotEmpty()) {
                    listener?.onSelectionChanged(1, addedItems)
                }
            }
        }

        // The super call runs whichever branch was taken.
        return super.onActionItemClicked(mode, item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fragment lifecycle runs onCreate and onViewCreated before this point, so the event
        // handlers and the "_bookmark_data" binder already exist when data loading starts.
        vm().initData()
    }

    /**
     * The first back press only leaves editing mode; a later one goes back normally. The toolbar's
     * navigation button also routes here.
     */
    override fun onBackPressed() {
        if (vm().editing) {
            vm().editing = false
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each handler calls requireView, which throws if its event arrives while the fragment has no
     * view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (vm() as BrowserBookmarkVM).bindVmEventHandler(
            this,
            "_bookmark_no_bookmark",
            object : (Boolean?) -> Unit {
                override fun invoke(param1: Boolean?) {
                    // requireNotNull throws IllegalArgumentException if the event carries a null
                    // value.
                    val noBookmark = requireNotNull(param1)
                    val recyclerViewBinder =
                        vm().getBinding("_bookmark_data") as RecyclerViewBinder?
                    recyclerViewBinder?.wrapperAdapter?.setHeaderViewVisible(noBookmark)

                    val toolbar = requireView().findViewById<Toolbar>(R.id.a6z)
                    findMenuItem(toolbar, R.id.action_bar_menu_bookmark_edit)
                        .isVisible = !noBookmark
                }
            })

        (vm() as BrowserBookmarkVM).bindVmEventHandler(this, "_bookmark_edit_changed", object : (Boolean?) -> Unit {
            override fun invoke(param1: Boolean?) {
                val editing = requireNotNull(param1)
                val toolbar = requireView().findViewById<Toolbar>(R.id.a6z)
                // The whole list is refreshed because the data binder reads vm().editing to show
                // or hide each row's drag handle and checkbox.
                enableEditBar(toolbar, editing)

                val recyclerViewBinder =
                    vm().getBinding("_bookmark_data") as RecyclerViewBinder?
                recyclerViewBinder?.refresh()

                if (editing) {
                    requireView().findViewById<LinearLayout>(R.id.s2).show()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.s2).gone()
                }
            }
        })

        (vm() as BrowserBookmarkVM).bindVmEventHandler(this, "_bookmark_select_changed") { position: Int? ->
            val index = requireNotNull(position)
            // An index of -1 refreshes every row; any other index refreshes only that row. After
            // that, delete is enabled for one or more selected items, edit is shown for exactly
            // one, and the action-mode title and icon are updated.
            val bookmarkBinder = vm().getBinding("_bookmark_data") as RecyclerViewBinder?
            bookmarkBinder?.let {
                if (index == -1) {
                    it.refresh()
                } else {
                    it.refreshItem(index)
                }
            }
            requireView().findViewById<TextView>(R.id.a62).let {
                it.isEnabled = (vm() as BrowserBookmarkVM).selector.getSelectedCount() > 0
            }
            if ((vm() as BrowserBookmarkVM).selector.getSelectedCount() != 1) {
                requireView().findViewById<TextView>(R.id.a63).gone()
            } else {
                requireView().findViewById<TextView>(R.id.a63).show()
            }

            refreshActionMode()
        }
    }

    override fun onCreateActionMode(
        mode: ActionMode,
        menu: Menu
    ): Boolean {
        // Inflates the action-mode menu, which includes the action_menu_select item whose icon
        // refreshActionMode sets.
        mode.menuInflater.inflate(R.menu.f, menu)
        return super.onCreateActionMode(mode, menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The report is sent only when the flag is true, so the map always carries true.
        if (hasResortBookmarks) {
            BrowserReporter.reportClick(
                "bookmark_exit", pageName(),
                mapOf("resort_bookmarks" to hasResortBookmarks)
            )
        }
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        super.onDestroyActionMode(mode)
        // Closing the action mode by any route also leaves editing mode.
        vm().editing = false
    }

    override fun onPrepareActionMode(
        mode: ActionMode,
        menu: Menu
    ): Boolean {
        // The title and icon are recomputed each time the action mode is prepared.
        refreshActionMode()
        return super.onPrepareActionMode(mode, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The navigation button goes through onBackPressed, so it leaves editing mode before it
        // leaves the page.
        requireView().findViewById<Toolbar>(R.id.a6z)
            .setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onBackPressed()
                }
            })
        
        // 初始化Toolbar和菜单
        val toolbar = requireView().findViewById<Toolbar>(R.id.a6z)
        toolbar.title = getString(R.string.cy)
        // The menu is inflated before bindViewEvent and before the "_bookmark_no_bookmark" handler
        // calls findMenuItem for the edit item.
        toolbar.inflateMenu(R.menu.a)
        
        // 绑定菜单事件
        vm().bindViewEvent(
            "_bookmark_action_bar_item_click",
            toolbar, ToolbarEventBinder())
        
        // Runs last, once the toolbar is set up, because it needs the inflated view.
        initBookmarks()
    }

    override fun pageName(): String = "bookmark"

    /**
     * The title is built from the selected count. The select-all icon uses sq when every item is
     * selected and sp otherwise, the same pair used by the row checkboxes.
     */
    fun refreshActionMode() {
        setActionModeTitle(
            getString(
                R.string.du,
                (vm() as BrowserBookmarkVM).selector.getSelectedCount()
            )
        )
        setActionModeIcon(
            R.id.action_menu_select,
            if ((vm() as BrowserBookmarkVM).selector.isAllSelected()) R.drawable.sq else R.drawable.sp
        )
    }

    /**
     * Null fields are shown as empty strings. On save, the passed Bookmark object itself is
     * changed in place before editBookmark is called, and then editing mode is turned off.
     */
    fun popupEditBookmarkDialog(bookmark: Bookmark) {
        BrowserReporter.reportClick("edit_bookmark", pageName(), null)
        EditBookmarkDialog().setBookmarkName(bookmark.title.orEmpty())
            .setBookmarkUrl(bookmark.url.orEmpty())
            .setShowKeyboard(true)
            .setSaveClick { _, title, url ->
                vm().editBookmark(bookmark.apply {
                    this.title = title
                    this.url = url
                })
                vm().editing = false
            }.show(childFragmentManager, "edit_bookmark_dialog")
    }
}
