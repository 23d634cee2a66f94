/*
 * Shows a browser search page with a search box, the user's past searches in a list, and a block
 * of hot keyword tags. The page registers handlers for view-model events in onCreate, builds the
 * views and the list binder in onViewCreated, and only then asks the view model to load data in
 * onActivityCreated. Tag taps, list taps and keyboard submits all end in the same hand-off. That
 * hand-off returns to destination d3 if it is already on the back stack, and otherwise navigates
 * forward to the browser fragment with the keyword and the refer value.
 */
package com.galrifen.bwsr.page

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.valvatec.base.BaseFragment
import com.valvatec.base.dialog.WarnDialog
import com.galrifen.androidtagview.TagContainerLayout
import com.galrifen.browser.BrowserReporter
import com.galrifen.bwsr.pojo.SearchHistory
import com.galrifen.skin.content.res.SkinResources

class BrowserSearchHistoryFragment : BaseFragment<BrowserSearchVM>(
) {
    /**
     * Navigation arguments supply an optional initial query (content) and a refer value that is
     * passed on to the reporter and to the browser fragment.
     */
    private val args by navArgs<BrowserSearchHistoryFragmentArgs>()

    override fun getNavigateId(): Int {
        return R.id.d7
    }

    override fun layoutId(): Int {
        return R.layout.fragment_browser_search_history
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any report call below, so every event from this page carries the refer value.
        BrowserReporter.refer = args.refer
        // The flag decides two things at once: whether the clear button is enabled and whether the
        // history title row is shown. The handler calls requireView, so it relies on the view
        // existing when the event arrives.
        vm().bindVmEventHandler(this, "_search_clearable") { it: Any? ->
            val clearable = it as Boolean
            requireView().findViewById<AppCompatTextView>(R.id.text_clear).isEnabled =
                clearable
            requireView().findViewById<LinearLayout>(R.id.title_history).visibility =
                if (clearable) View.VISIBLE else View.GONE
            BrowserReporter
                .reportAction("history_show", mapOf("result" to (if (clearable) "true" else "false")))
        }
        // A null or empty tag list hides both the tag container and its title. It is still
        // reported, with result "false".
        vm().bindVmEventHandler(this, "_search_hot_tags") { it: Any? ->
            val tags = it as List<Keyword>?
            if (tags.isNullOrEmpty()) {
                BrowserReporter
                    .reportAction("tags_show", mapOf("result" to "false"))
                requireView().findViewById<TagContainerLayout>(R.id.tag_layout).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.title_hot).visibility =
                    View.GONE
            } else {
                BrowserReporter
                    .reportAction("tags_show", mapOf("result" to "true"))
                val containdColor = SkinResources.getColor(requireContext(), R.color.browser_container)
                val tagBorderColor = SkinResources.getColor(requireContext(), R.color.browser_tag_border)
                val colors = listOf(
                    SkinResources.getColor(requireContext(), R.color.browser_hot_tag_first),
                    SkinResources.getColor(requireContext(), R.color.browser_hot_tag_second),
                    SkinResources.getColor(requireContext(), R.color.browser_hot_tag_third),
                    SkinResources.getColor(requireContext(), R.color.browser_hot_tag_normal)
                )
                // Builds one four-int array per tag, in this order: container colour, transparent,
                // rank colour, border colour. With 5 tags, indices 0, 1 and 2 get the first,
                // second and third colours, and indices 3 and 4 both get the normal colour.
                val colorLists = ArrayList<IntArray>()
                val count = tags.size
                for (i in 0 until count) {
                    val ints = IntArray(4)
                    if (i < 3) {
                        ints[0] = containdColor
                        ints[1] = Color.TRANSPARENT
                        ints[2] = colors[i]
                        ints[3] = tagBorderColor
                    } else {
                        ints[0] = containdColor
                        ints[1] = Color.TRANSPARENT
                        ints[2] = colors[3]
                        ints[3] = tagBorderColor
                    }

                    colorLists.add(ints)
                }
                // A keyword with a null name becomes an empty string, so the names list keeps the
                // same size and order as the tags.
                val tagNames = ArrayList<String>()
                tags.forEach { keyword ->
                    tagNames.add(keyword.name.orEmpty())
                }
                requireView().findViewById<TagContainerLayout>(R.id.tag_layout).apply {
                    z = tagNames
                    b = colorLists
                    b()
                    setOnTagClickListener(object : TagContainerLayout.OnTagClickListener {

                        // The reported index is one-based (position + 1), while tags[position] is
                        // read with the zero-based position.
                        override fun onTagClick(
                            position: Int,
                            text: String
                        ) {
                            BrowserReporter
                                .reportDialogClick("hot_word_item", pageName(),
                                    mapOf("index" to position + 1,
                                        "keyword" to text))
                            // getBackStackEntry throws IllegalArgumentException when d3 is not on
                            // the back stack. That exception selects the fallback branch below.
                            try {
                                findNavController().getBackStackEntry(R.id.d3)
                                com.google.android.material.internal.c.get("event_load_url")
                                    .post(tags[position].keyword)
                                // Pops back to d3 with inclusive false, so d3 stays on top and
                                // this page and any pages above d3 are removed.
                                findNavController().popBackStack(R.id.d3, false)
                            } catch (e: IllegalArgumentException) {
                                // Reached only when d3 is absent. A null keyword is passed as an
                                // empty string.
                                navigate(R.id.action_browserSearchHistoryFragment_to_browserFragment,
                                    BrowserFragmentArgs(tags[position].keyword.orEmpty(), args.refer).toBundle())
                            }
                        }

                    })
                }

            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so the list binder is already bound to "_search_data" when
        // loading starts.
        vm().initData()
        // Waits until the fragment is resumed before it focuses the search box and opens the soft
        // keyboard, and runs at most once for this launch.
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<AppCompatEditText>(R.id.edit_search).requestFocus()
            val inputMethodManager = requireContext().getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManager.showSoftInput(requireView().findViewById<AppCompatEditText>(
                R.id.edit_search), 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSearchBar()
        // Pre-fills the box only for a non-empty argument. setText also fires the text watcher,
        // which then shows the clear icon.
        if (!TextUtils.isEmpty(args.content)) {
            requireView().findViewById<AppCompatEditText>(R.id.edit_search).setText(args.content)
        }
        requireView().findViewById<AppCompatImageView>(R.id.image_clear_edit_search_content).setOnClickListener {
            // Clearing the text triggers afterTextChanged, which hides this same icon again.
            requireView().findViewById<AppCompatEditText>(R.id.edit_search).setText("")
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            BrowserReporter
                .reportClick("cancel", pageName(), null)
            // Hides the keyboard before leaving, so it does not stay open over the previous page.
            com.google.android.material.internal.c.hideKeyboard(requireContext(),
                requireView().findViewById<AppCompatEditText>(R.id.edit_search))
            onBackPressed()
        }

        requireView().findViewById<AppCompatTextView>(R.id.text_clear).setOnClickListener {
            // History is deleted only from the positive button. Both choices are reported with a
            // boolean result.
            WarnDialog()
                .setTitle(getString(R.string.browser_clear_all))
                .setContent(getString(R.string.browser_dialog_clear_all_search_history))
                .setNegativeButton(getString(R.string.browser_cancel))
                .setPositiveButton(getString(R.string.browser_clear))
                .setNegativeClick {
                    BrowserReporter
                        .reportDialogClick("clear_search_history",
                            pageName(),
                            mapOf("result" to false))
                }
                .setPositiveClick {
                    BrowserReporter
                        .reportDialogClick("clear_search_history",
                            pageName(),
                            mapOf("result" to true))
                    vm().deleteAll()
                }.show(childFragmentManager, "dialog")
            // Reported each time the dialog is opened, whatever the user then chooses.
            BrowserReporter
                .reportPageView("clear_search_history")
        }

        val binder = RecyclerViewBinder.Builder().apply {
            layoutManager = LinearLayoutManager(requireContext())
            recyclerView = requireView().findViewById(R.id.recycler_view)
            register(R.layout.item_browser_search_history, null, HistoryItemBinder.instance, null)
            itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any> {
                override fun onItemClick(
                    view: View,
                    b: Any?,
                    position: Int
                ) {
                    // Items are cast straight to SearchHistory, so the bound data is expected to
                    // hold only that type.
                    val history = b as SearchHistory
                    com.google.android.material.internal.c.hideKeyboard(requireContext(), view)
                    // Updates the stored entry first, then runs the same search. A null content
                    // becomes empty, and goToSearch then stops.
                    vm().updateSearch(history)
                    goToSearch(history.searchContent.orEmpty())
                }

            }
            itemLongClickListener = object : RecyclerViewBinder.OnItemLongClickListener<Any> {
                override fun onItemLongClick(
                    view: View,
                    b: Any?,
                    position: Int
                ): Boolean {
                    val history = b as SearchHistory
                    showPopupMenu(view, history)
                    // Returning true marks the long press as handled once the popup menu is shown.
                    return true
                }

            }
        }.build()
        // Connects the recycler to the view model's "_search_data" source. Later list updates,
        // such as deletions, arrive through this binding.
        vm().bind("_search_data", binder)

    }

    override fun pageName(): String {
        return "browser_search_history"
    }

    fun goToSearch(text: String) {
        // The report is sent before the empty check, so empty searches are still recorded but do
        // not navigate.
        BrowserReporter.reportAction("search_content", mapOf("content" to text))
        if (text.isEmpty()) {
            return
        }
        // Same back-stack test as for tag clicks: reuse d3 if it is present, otherwise open the
        // browser fragment with this text.
        try {
            findNavController().getBackStackEntry(R.id.d3)
            val liveData = com.google.android.material.internal.c.get("event_load_url");
            liveData.post(text)
            findNavController().popBackStack(R.id.d3, false)
        } catch (e: IllegalArgumentException) {
            navigate(R.id.action_browserSearchHistoryFragment_to_browserFragment, BrowserFragmentArgs(text, args.refer).toBundle())
        }
        return
    }

    fun showPopupMenu(view: View, b: SearchHistory) {
        PopupMenu(requireContext(), view).apply {
            inflate(R.menu.menu_search_history)
            setOnMenuItemClickListener {
                // Returns true for the two known menu ids and false for anything else, which
                // leaves the event unhandled.
                when (it?.itemId) {
                    R.id.action_menu_remove -> {
                        BrowserReporter.reportClick("del_item", pageName(), null)
                        vm().delSearch(b)
                        true
                    }
                    R.id.action_menu_copy -> {
                        BrowserReporter
                            .reportClick("copy_item", pageName(), null)
                        val clip =
                            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // Copies the raw search content as plain text under the label "hidex".
                        val clipData = ClipData.newPlainText("hidex", b.searchContent)
                        clip.setPrimaryClip(clipData)
                        true
                    }
                    else -> false
                }
            }
            show()
        }
    }

    private fun initSearchBar() {
        val editText = requireView().findViewById<AppCompatEditText>(R.id.edit_search)
        val containerColor = SkinResources.getColor(requireContext(), R.color.browser_container)
        val contentHighlightColor = SkinResources.getColor(requireContext(), R.color.browserPrimary)
        val strokeWidth = requireContext().resources.getDimensionPixelSize(R.dimen.search_bar_stroke_width)
        val radius = requireContext().resources.getDimensionPixelSize(R.dimen.search_bar_corner_radius)

        // A rectangle filled with the container colour. A corner radius and a stroke in the
        // primary colour are applied only when their dimension resources are non-zero.
        val backgroundDrawable = GradientDrawable().apply { setColor(containerColor); shape = GradientDrawable.RECTANGLE }.apply {
            if (radius != 0) {
                cornerRadius = radius.toFloat()
            }

            if (strokeWidth != 0) {
                setStroke(strokeWidth, contentHighlightColor)
            }
        }
        editText.background = backgroundDrawable
        // Losing focus hides the keyboard. Tapping a list item or submitting the query clears
        // focus, so this also covers those paths.
        requireView().findViewById<AppCompatEditText>(R.id.edit_search).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        com.google.android.material.internal.c.hideKeyboard(requireContext(), v)
                    }
                }

            }
        requireView().findViewById<AppCompatEditText>(R.id.edit_search).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // INVISIBLE rather than GONE keeps the icon's space in the layout, so the search
                // box does not change width while typing.
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<AppCompatImageView>(R.id.image_clear_edit_search_content).visibility =
                        if (s?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
                }
            }
        )

        // Submits on the GO or SEARCH IME action, or on an Enter key-down event, and returns true
        // for all three so the editor treats them as handled.
        requireView().findViewById<AppCompatEditText>(R.id.edit_search).setOnEditorActionListener { textView, actionId, event ->
            return@setOnEditorActionListener if (EditorInfo.IME_ACTION_GO == actionId || EditorInfo.IME_ACTION_SEARCH == actionId ||
                (null != event && event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                // search
                val key = requireView().findViewById<AppCompatEditText>(R.id.edit_search).editableText.toString()
                // Whitespace-only input is consumed without searching. For input "  cats ", the
                // text "cats" is searched after the box loses focus.
                if (key.trim().isNotEmpty()) {
                    textView.clearFocus()
                    goToSearch(key.trim())
                }
                true
            } else {
                false
            }
        }
    }

    companion object
}
