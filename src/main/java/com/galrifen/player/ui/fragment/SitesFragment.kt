/*
 * Hosts the sites home screen: a four-column grid of default site shortcuts, a grid of saved
 * bookmarks ending in an add entry, a card that resumes the last selected browser tab, a download
 * badge and a pulsing download guide. initView sets up the placeholder, backgrounds, back-press
 * handling and the guide resource download. initEvent wires the click listeners, binds both grids
 * to view-model lists by key and asks the view model to load them. Edit state lives in the view
 * model: a long press enters it, touch and bind read it, and pause clears it. Each resume restarts
 * the guide animation and reloads the current-site card off the main thread.
 */
package com.galrifen.player.ui.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.mvvm.recyclerviewbinding.diff.DiffCallback
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.widget.RoundImageView
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.bwsr.pojo.BrowserTab
import com.galrifen.bwsr.preference.PreferenceUtils
import com.galrifen.bwsr.publish.operator.BrowserTabDaoProvider
import com.galrifen.bwsr.db.BrowserTabDao
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.bean.BrowserTagInfo
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.music.ui.dialog.AddBookmarkDialog
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.ui.viewmodel.SitesViewModel
import com.galrifen.player.ui.widget.DragItemLeftRightCallback
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.skin.widget.SkinCompatFrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SitesFragment : BaseVMFragment<SitesViewModel>() {

    /**
     * Single looping animator for the guide, built on the first start and reused afterwards.
     */
    private var mGuideAnim: AnimatorSet? = null
    /**
     * Set by the cancel callback so the end callback stops restarting the loop; reset on every
     * start.
     */
    private var mGuideAnimCanceled = false
    var stateLayoutContainer: PlaceholderStateView? = null
    /**
     * Task count last written to the download badge, used to skip redundant text updates.
     */
    var lastSize : Int = 0

    companion object {
        @JvmStatic
        fun newInstance(): SitesFragment {
            return SitesFragment()
        }
    }

    /**
     * Built lazily; initView attaches it to the bookmark grid, and the bookmark touch listener
     * starts drags through it.
     */
    val itemDragHelper by lazy {
        ItemTouchHelper(
            DragItemLeftRightCallback(BookmarkDragCallback(this@SitesFragment))
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.f4
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initEvent() {
        view!!.findViewById<LinearLayout>(R.id.fj).setOnClickListener(SitesClickListener(2, this@SitesFragment))
        view!!.findViewById<SkinColorFilterImageView>(R.id.p8).setOnClickListener(SitesClickListener(3, this@SitesFragment))

        // The click waits in a coroutine until the remote guide resource is ready, then records
        // the click, hides the guide and navigates. The saved flag keeps the guide hidden in
        // updateGuideStatus from then on.
        view!!.findViewById<ConstraintLayout>(R.id.f6).setOnClickListener {
            lifecycleScope.launch {
                RemoteResManager.getResource("download_guide").readyResource()
                AudioPreferences.putBoolean2("has_click_download_guide", true)
                view!!.findViewById<ConstraintLayout>(R.id.f6).visibility = View.GONE
                findNavController().navigateSafe(R.id.action_browser_guide)
            }
        }

        // default item
        vm().bind(
            "list_data_default",
            generateBindingBuilder()
                .register(R.layout.fm, null, object : RecyclerViewBinder.ItemDataBinder<BrowserTagInfo> {
                    override fun bind(recyclerView: RecyclerView?, holder: RecyclerViewBinder.ItemHolder?, item: BrowserTagInfo?, position: Int) {
                        val holder = holder as RecyclerViewBinder.BinderViewHolder
                        val image = holder.getView<ImageView>(R.id.mo)
                        // Padding and background are reset on every bind because holders are
                        // recycled between items.
                        image.setPaddingRelative(0, 0, 0, 0)
                        image.setBackgroundResource(R.drawable.h_)
                        Glide.with(requireContext())
                            .load(item!!.icon)
                            .into(SkinnedImageTarget(image, image))
                        holder.setValue(R.id.a_t, item.name)
                    }
                }, null)
                .itemClickListener(object : RecyclerViewBinder.OnItemClickListener<BrowserTagInfo> {
                    override fun onItemClick(view: View, item: BrowserTagInfo, position: Int) {
                        // Type 0 passes destination to the browser the same way bookmarks pass
                        // their URL. Type 1 looks destination up as an id resource name at runtime
                        // and navigates to it directly. Any other type only logs the event.
                        if (item.type == 0) {
                            findNavController().navigateSafe(R.id.action_to_browser, BrowserContainerFragment.getNavigationArgs(item.destination))
                        } else if (item.type == 1) {
                            findNavController().navigateSafe(requireContext().resources.getIdentifier(item.destination, "id", requireContext().packageName))
                        }

                        EventTracker.getInstance().logEvent("socialapp_homepage_action", "item_name", item.name)
                    }
                })
                .recyclerView(view!!.findViewById<RecyclerView>(R.id.a1c))
                .build()
        )

        // book mark
        vm().bind(
            "list_data_book_mark",
            generateBindingBuilder()
                .register(R.layout.fm, null, object : RecyclerViewBinder.ItemDataBinder<Any> {
                    override fun bind(recyclerView: RecyclerView?, holder: RecyclerViewBinder.ItemHolder?, item: Any?, position: Int) {
                        val holder = holder as RecyclerViewBinder.BinderViewHolder
                        val title: String?
                        val image = holder.getView<ImageView>(R.id.mo)
                        val ivEdit = holder.getView<ImageView>(R.id.p6)
                        // The list mixes Bookmark items with one non-bookmark entry, which renders
                        // as the add button with a string title.
                        if (item is Bookmark) {
                            ivEdit.visibility = if (vm().isEditState) View.VISIBLE else View.GONE
                            ivEdit.setOnClickListener {
                                vm().showDeleteDialog(item)
                            }
                            // In edit state, a press on a draggable position starts the drag at
                            // once rather than waiting for a long press. Returning false leaves
                            // the event to click and long-click handling.
                            holder.itemView.setOnTouchListener { _, event ->
                                if (vm().isEditState) {
                                    if (event.action == MotionEvent.ACTION_DOWN
                                        && vm().canDragOver(holder.getDataPosition())) {
                                        val vh = recyclerView?.findViewHolderForLayoutPosition(holder.getDataPosition())
                                        vh?.let {
                                            itemDragHelper.startDrag(it)
                                        }
                                    }

                                }
                                false
                            }

                            // A bookmark without a logo gets the tinted default icon. A real logo
                            // clears any color filter that a recycled view kept from a tinted
                            // item.
                            if (item.logo == null) {
                                SkinManager.applyIconTint(image)
                                image.setImageResource(R.drawable.x6)
                            } else {
                                image.clearColorFilter()
                                image.setImageBitmap(item.logo)
                            }
                            title = item.title
                        } else {
                            ivEdit.visibility = View.GONE
                            image.setImageResource(R.drawable.tb)
                            SkinManager.applyIconTint(image)
                            title = getString(R.string.dt)
                        }
                        holder.setValue(R.id.a_t, title)
                    }
                }, null)
                .changeListener(object : RecyclerViewBinder.ItemConsumer<List<Any>> {
                    override fun accept(item: List<Any>?) {
                        // Any list update switches the placeholder from its empty state to content
                        // and reveals the header hidden in initView.
                        stateLayoutContainer?.showContent()
                        view!!.findViewById<TextView>(R.id.aav).visibility = View.VISIBLE
                    }
                })
                .itemClickListener(object : RecyclerViewBinder.OnItemClickListener<Any> {
                    override fun onItemClick(view: View, item: Any, position: Int) {
                        if (item is Bookmark) {
                            findNavController().navigateSafe(R.id.action_to_browser, BrowserContainerFragment.getNavigationArgs(item.url))
                            EventTracker.getInstance().logEvent("socialapp_homepage_action", "item_name", item.title)
                        } else {
                            EventTracker.getInstance().logEvent("socialapp_homepage_action", "act", "bookmark_add")
                            // The non-bookmark entry opens the add dialog, which forwards the name
                            // and URL to the view model and then closes itself.
                            AddBookmarkDialog(requireContext(), { name: String, url: String, dialog: Dialog ->
                                vm().requestAddBookmark(name, url)
                                dialog.dismiss()
                            }).show()
                        }
                    }
                })
                .itemLongClickListener(object : RecyclerViewBinder.OnItemLongClickListener<Any> {
                    override fun onItemLongClick(view: View, item: Any, position: Int): Boolean {
                        // Only bookmarks react. The first long press enters edit state and
                        // consumes the event; while already editing it returns false.
                        if (item !is Bookmark) return false
                        if (!vm().isEditState) {
                            vm().enterEditState()
                            return true
                        }
                        return false
                    }
                })
                .diffCallback(object : DiffCallback<Any>() {
                    // All non-bookmark entries count as the same item, so the add entry keeps its
                    // identity across updates; a bookmark and a non-bookmark never match.
                    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                        if (oldItem is Bookmark && newItem is Bookmark) {
                            return oldItem.id == newItem.id
                        } else if (oldItem is Bookmark || newItem is Bookmark) {
                            return false
                        }
                        return true
                    }

                    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                        // Contents compare id, title and logo, so a rename or a logo change
                        // rebinds the cell.
                        if (oldItem is Bookmark && newItem is Bookmark) {
                            return oldItem.id == newItem.id
                                    && oldItem.title == newItem.title
                                    && oldItem.logo == newItem.logo
                        } else if (oldItem is Bookmark || newItem is Bookmark) {
                            return false
                        }
                        return true
                    }
                })
                .recyclerView(view!!.findViewById<RecyclerView>(R.id.a1b))
                .build()
        )

        // Default tags are requested once; bookmarks are observed with this fragment as the
        // lifecycle owner.
        vm().requestAllDefaultTag()
        vm().requestAndObserveBookmark(this)
        // The badge is hidden when there are no tasks and otherwise shows the count. Going from 2
        // to 3 tasks rewrites the text, while a repeated emission of 3 only checks visibility.
        DownloadManager.instance.getAllTasksLiveData().observe(this, Observer {
            if (it.isEmpty()) {
                if (view!!.findViewById<TextView>(R.id.a9d).visibility == View.VISIBLE){
                    view!!.findViewById<TextView>(R.id.a9d).visibility = View.GONE
                }
            } else {
                if (view!!.findViewById<TextView>(R.id.a9d).visibility == View.GONE){
                    view!!.findViewById<TextView>(R.id.a9d).visibility = View.VISIBLE
                }
                if (lastSize != it.size) {
                    view!!.findViewById<TextView>(R.id.a9d).text = it.size.toString()
                    lastSize = it.size
                }
            }
        })
        // The current-site card reopens the browser, and its close icon clears all tabs; both go
        // through SitesClickListener.
        view!!.findViewById<SkinCompatFrameLayout>(R.id.ag8).setOnClickListener(SitesClickListener(0, this))
        view!!.findViewById<SkinColorFilterImageView>(R.id.akj).setOnClickListener(SitesClickListener(1, this))
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The placeholder wraps the scroll container and starts empty until the bookmark change
        // listener switches it to content.
        stateLayoutContainer = PlaceholderStateView(requireContext(), view!!.findViewById<NestedScrollView>(R.id.a1u))
        stateLayoutContainer?.showEmpty(false)

        view!!.findViewById<LinearLayout>(R.id.fj).background = DrawableUtils.createRippleBackground(com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(24), 0, strokeColor = SkinResources.getColor(requireContext(), R.color.colorPrimary), strokeWidth = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(2))
        view!!.findViewById<TextView>(R.id.aav).visibility = View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.f6).background = DrawableUtils.createRippleBackground(com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(4), SkinResources.getColor(requireContext(), R.color.colorPrimary))
        
        // The back-press callback comes from the view model, which also owns edit state, and is
        // tied to this fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            vm().editBackPressCallback
        )
        // If the guide resource is missing, a finish callback is registered before the download
        // starts. The callback skips the update once the view is gone, and onDestroy removes it.
        if (RemoteResManager.checkResourceExist("download_guide").not()) {
            RemoteResManager.addFinishCallback("download_guide") { success ->
                if (success && view != null) {
                    updateGuideStatus()
                }
            }
            RemoteResManager.downloadResource("download_guide")
        } else {
            updateGuideStatus()
        }
        // Attaching here means the helper is ready before the bookmark touch listener can call
        // startDrag.
        itemDragHelper.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.a1b))
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    fun updateGuideStatus() {
        // The guide shows only until the user has clicked it once; the animation then starts only
        // if the guide is visible.
        view!!.findViewById<ConstraintLayout>(R.id.f6).visibility = if (AudioPreferences.getBoolean2("has_click_download_guide", false)) View.GONE else View.VISIBLE
        startGuideAnim()
    }

    override fun onTitleRightViewClick(v: View, id: Int) {}

    override fun onDestroy() {
        super.onDestroy()
        RemoteResManager.removeFinishCallbacks("download_guide")
    }

    override fun onPause() {
        super.onPause()
        // Edit state is cleared and the looping animation stopped whenever the screen leaves the
        // foreground.
        vm().exitEditState()
        cancelGuideAnim()
    }

    override fun onResume() {
        super.onResume()
        startGuideAnim()
        showSiteBrowser()
    }

    private fun cancelGuideAnim(){
        // Only a running set is cancelled, so the cancel flag is not raised when nothing is
        // playing.
        if (mGuideAnim?.isRunning == true){
            mGuideAnim?.cancel()
        }
    }

    private fun startGuideAnim(){
        // Nothing happens while the guide is hidden; the animator is built once, and later calls
        // only restart it.
        if (view!!.findViewById<ConstraintLayout>(R.id.f6).visibility == View.VISIBLE){
            if (mGuideAnim == null){
                mGuideAnim = AnimatorSet()
                // Each pass scales 1 to 0.9 to 1.1 and back to 1 on both axes over 600 ms after a
                // 600 ms delay, so one cycle takes about 1.2 s.
                val animScaleX = ObjectAnimator.ofFloat(view!!.findViewById<ConstraintLayout>(R.id.f6), View.SCALE_X, 1f, 0.9f, 1.1f, 1f)
                val animScaleY = ObjectAnimator.ofFloat(view!!.findViewById<ConstraintLayout>(R.id.f6), View.SCALE_Y, 1f, 0.9f, 1.1f, 1f)
                mGuideAnim?.apply {
                    playTogether(animScaleX, animScaleY)
                    duration = 600
                    startDelay = 600
                    addListener(object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animator: Animator) {

                        }

                        // Restarting from the end callback forms the loop. cancel() reports cancel
                        // before end, so the flag set there stops the restart.
                        override fun onAnimationEnd(animator: Animator) {
                            if (!mGuideAnimCanceled) {
                                animator.start()
                            }
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            mGuideAnimCanceled = true
                        }

                        override fun onAnimationStart(animator: Animator) {

                        }
                    })
                }
            }
            // Cleared before start so that a previously cancelled set loops again.
            mGuideAnimCanceled = false
            mGuideAnim?.start()
        }
    }

    override fun onSkinChanged() {
        // Backgrounds are rebuilt with the new primary color, and the bookmark grid is rebound so
        // that bind reapplies icon tints.
        view!!.findViewById<LinearLayout>(R.id.fj).background = DrawableUtils.createRippleBackground(com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(24), 0, strokeColor = SkinResources.getColor(requireContext(), R.color.colorPrimary), strokeWidth = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(2))
        view!!.findViewById<ConstraintLayout>(R.id.f6).background = DrawableUtils.createRippleBackground(com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(4), SkinResources.getColor(requireContext(), R.color.colorPrimary))
        view!!.findViewById<RecyclerView>(R.id.a1b).adapter?.notifyDataSetChanged()
    }

    private fun showSiteBrowser() {
        // Runs when resumed, so the card reflects the tab selected or closed in the browser since
        // the last visit.
        lifecycleScope.launchWhenResumed {
            // load the last selected browser tab together with its saved history
            val tab = withContext(Dispatchers.IO) {
                val tabDao = BrowserTabDaoProvider() as BrowserTabDao
                // An id of 0 or less, including the default when nothing is saved, means there is
                // no card.
                val selectedTabId = PreferenceUtils.getValue("_selected_tab_id", Long::class.java, 0L)
                if (selectedTabId > 0) {
                    tabDao.getAll().find { it.id == selectedTabId }?.let { tab ->
                        var bundle: Bundle? = null
                        // Saved history bytes are unmarshalled into a Bundle, and the parcel is
                        // recycled either way. On any failure the error is logged and the tab is
                        // still shown, without webview state.
                        tab.history?.let { byteArray ->
                            try {
                                val parcel = Parcel.obtain()
                                try {
                                    parcel.unmarshall(byteArray, 0, byteArray.size)
                                    parcel.setDataPosition(0)
                                    val historyState = parcel.readBundle(Bundle::class.java.classLoader)
                                    bundle = historyState
                                } finally {
                                    parcel.recycle()
                                }
                            } catch (e: Exception) {
                                com.didiglobal.booster.instrument.c.logError("BrowserTab", "byteArray to bundle fail", e)
                            }
                        }
                        // A fresh BrowserTab carries the restored history bundle as its webview
                        // state, along with id, URL, title, favicon and parent id.
                        val bt = BrowserTab(tab.id, tab.url ,tab.title, tab.favicon, tab.parentId)
                        bt.webViewState = bundle
                        bt
                    }
                } else {
                    null
                }
            }
            var clCurrentSite = view!!.findViewById<SkinCompatFrameLayout>(R.id.ag8)
            // The card is shown only when a saved tab was found.
            clCurrentSite.visibility = if (tab != null) View.VISIBLE else View.GONE
            // A stored favicon is used directly. Otherwise Glide fetches one from a public favicon
            // service by the tab URL, with the default icon as placeholder, error and fallback
            // image.
            if (tab?.favicon != null) {
                view!!.findViewById<RoundImageView>(R.id.akk).setImageBitmap(tab.favicon)
            } else {
                Glide.with(this@SitesFragment)
                    .load("https://www.google.com/s2/favicons?sz=128&domain_url=" + tab?.url)
                    .apply(RequestOptions().placeholder(R.drawable.x6).error(R.drawable.x6).fallback(R.drawable.x6))
                    .into(view!!.findViewById<RoundImageView>(R.id.akk))
            }
            view!!.findViewById<TextView>(R.id.asj).text = tab?.title
            // The current-site card and the download guide are never both shown; the card wins.
            if (view!!.findViewById<SkinCompatFrameLayout>(R.id.ag8).visibility == View.VISIBLE && view!!.findViewById<ConstraintLayout>(R.id.f6).visibility == View.VISIBLE) {
                view!!.findViewById<ConstraintLayout>(R.id.f6).visibility = View.GONE
            }
            if (clCurrentSite.visibility == View.VISIBLE) {
                // An impression is reported on each resume that shows the card.
                PublishHostLocator.getHostBuilder("browser_continue").put("act", "imp").report()
            }
        }
    }

    private fun generateBindingBuilder(): RecyclerViewBinder.Builder {
        val builder = RecyclerViewBinder.Builder()
        // Each list gets its own builder and LayoutManager, since a LayoutManager can be attached
        // to only one RecyclerView; both grids use four columns.
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 4)
        builder.layoutManager(layoutManager)
        return builder
    }
}
