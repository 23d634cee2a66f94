/*
 * Shows one list of audio items, chosen by an integer type and a list id: all audio, a playlist, a
 * folder, an album, an artist, the largest files or recently downloaded files. initView reads the
 * type and id from saved state or arguments, builds the placeholder view and the adapter, and
 * registers handlers for the view model's "rename", "list_data" and "list_data_empty" events. It
 * then calls loadData, which starts the loader for that type. Results reach the screen through
 * showAllFiles or showEmpty, and deletes, renames and sort changes edit or reload the same
 * view-model list.
 */
package com.galrifen.player.music.ui.fragment

import android.annotation.SuppressLint
import android.graphics.LightingColorFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.ad.AdGate
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.base.VMFactory
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.mvp.SimpleView
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.adapter.AudioListAdapter
import com.galrifen.player.music.ui.dialog.FileRenameDialog
import com.galrifen.player.music.viewmodel.AudioListViewModel
import com.galrifen.player.ui.fragment.MediaManagerListFragment
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.ui.widget.scrollbar.CustomIndicator
import com.galrifen.player.ui.widget.scrollbar.TouchScrollBar
import com.galrifen.player.ui.widget.scrollbar.UserScrollListener
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.crash.CatchLinearLayoutManager
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements SimpleView so that the fragment itself can be passed as the view argument to every
 * view-model load call below.
 */
class AudioListFragment : BaseVMFragment<AudioListViewModel>(), SimpleView {
    /**
     * Lazy, so requireContext runs only on first use, after the fragment is attached.
     */
    override val vmFactory: VMFactory by lazy { VMFactory(requireContext()) }

    /**
     * Holds one of the TYPE_ constants. initView overwrites it from saved state or arguments, and
     * setType changes it later.
     */
    @JvmField
    var mType = TYPE_ALL_AUDIO

    /**
     * Holds the playlist, folder, album or artist id, or one of the fixed playlist ids compared in
     * loadData. It is empty when the bundle lacks "list_id".
     */
    @JvmField
    var listId = ""
    var isShowSort = true

    private var renameDialog: FileRenameDialog? = null

    /**
     * Created once in initRecyclerView and kept across view recreation, so later views reattach
     * this same adapter.
     */
    private var mAdapter: AudioListAdapter? = null

    /**
     * Placeholder laid over the RecyclerView. initView creates it before initRecyclerView, which
     * dereferences it with !!.
     */
    private var stateLayoutContainer: PlaceholderStateView? = null

    /**
     * Handles item and child clicks. The analyticsFrom setter keeps its page label in step with
     * this fragment.
     */
    private var mAudioListViewPresenter: AudioListHelper? = null

    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * When true, initHeaderView hides the sort button whatever the type.
     */
    var isMediaManager = false

    /**
     * Pushes the flag to the adapter and redraws every row. initRecyclerView also copies it into a
     * new adapter, so values set before the adapter exists still apply.
     */
    var isShowFieSize = false
        set(value) {
            field = value
            mAdapter?.isShowFieSize = value
            mAdapter?.notifyDataSetChanged()
        }

    /**
     * Page label sent with tracking events. loadData sets it for most types, and since loadData
     * runs after initRecyclerView, the setter reaches the helper.
     */
    var analyticsFrom = ""
        set(value) {
            field = value
            mAudioListViewPresenter?.analyticsFrom = value
        }

    /**
     * Index of the last list item that CommonUtils.isPlaying reports as playing, recorded in
     * showAllFiles. It keeps its old value when no item is playing.
     */
    private var lastPlayingPosition = 0

    override fun getLayoutId(): Int = R.layout.es

    /**
     * Returns the view model's list object itself, the same object showAllFiles passes to the
     * adapter.
     */
    fun getAudioList(): MutableList<UIAudioInfo> {
        return vm().list
    }

    private fun initLeftIcon() {
        // Counts only type-0 items, so rows of other types, such as type-1 rows that carry
        // adObject, are left out. For example, one such row plus 10 songs shows 10.
        val countAll =
            getString(R.string.qp).format(vm().list.count { it.type == 0 })
        requireView().findViewById<TextView>(R.id.a_4).text = countAll
        val drawable = resources.run { getDrawable(R.drawable.d1) }
        val colorPrimary = SkinResources.getColor(context, R.color.colorPrimary)
        // Multiply 0 and add colorPrimary turn every pixel's RGB into the skin primary colour
        // while keeping its alpha.
        drawable.colorFilter = LightingColorFilter(0x000000, colorPrimary)
        // Places the icon on the text's end side in right-to-left layouts and on its start side
        // otherwise.
        if (b.isRtl(requireContext())) {
            requireView().findViewById<TextView>(R.id.a_4)
                .setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        } else {
            requireView().findViewById<TextView>(R.id.a_4)
                .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
    }

    /**
     * Runs from showAllFiles each time data arrives, so the visibility, icon and click listeners
     * are set again on every load.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initHeaderView() {
        requireView().findViewById<ConstraintLayout>(R.id.f7).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.f7)
            .setPadding(0, b.dpToPx(requireContext(), 6f), 0, 0)
        // && binds tighter than ||, so the sort button hides for the recent playlist, or for any
        // type when isMediaManager is true.
        if (mType == TYPE_PLAYLIST && listId == "recent_playlist_id" || isMediaManager) {
            requireView().findViewById<SkinColorFilterImageView>(R.id.ph).visibility = View.GONE
        } else {
            requireView().findViewById<SkinColorFilterImageView>(R.id.ph).visibility = View.VISIBLE
            requireView().findViewById<SkinColorFilterImageView>(R.id.ph)
                .setImageResource(R.drawable.vl)
        }
        initLeftIcon()
        requireView().findViewById<TextView>(R.id.a_4).setOnClickListener {
            EventTracker.getInstance()
                .logEventPairs("song_list_action", "act", "playall", "page", analyticsFrom)
            activity?.let {
                // toMutableList hands the player a new list, so later removals from vm().list do
                // not change it.
                CommonUtils.startMusicPlayer(it, vm().list.toMutableList(), -1, listId, false)
            }
        }
        requireView().findViewById<SkinColorFilterImageView>(R.id.ph)
            .setOnClickListener(SortClickListener(this))
    }

    /**
     * The first call builds the adapter, layout manager, helper and listeners. Later calls, made
     * when the view is recreated on the same fragment instance, only reattach the existing adapter
     * if the new RecyclerView has none.
     */
    private fun initRecyclerView() {
        if (mAdapter == null) {
            mAdapter = AudioListAdapter(listId, mType)
            mAdapter?.adCloseCallback = {
                NativeAdManager.onNativeAdClosed(requireActivity())
            }
            val adapter = mAdapter as AudioListAdapter

            adapter.isShowFieSize = isShowFieSize
            mLayoutManager = CatchLinearLayoutManager(context)

            val rvAudioList = requireView().findViewById<RecyclerView>(R.id.zu)
            rvAudioList.layoutManager = mLayoutManager
            rvAudioList.adapter = adapter
            rvAudioList.itemAnimator = null
            // The anonymous helper sends deletions to onDeleteSuccess and reload requests to
            // onRenameSuccess, so both paths update this fragment's list and header.
            mAudioListViewPresenter = object : AudioListHelper(
                this,
                listId,
                vm(),
                adapter,
                stateLayoutContainer!!,
                analyticsFrom
            ) {
                override fun removeAudioItems(audioList: List<UIAudioInfo>) {
                    onDeleteSuccess(audioList)
                }

                override fun reload() {
                    onRenameSuccess()
                }

                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    super.onItemClick(adapter, view, position)
                    EventTracker.getInstance()
                        .logEventPairs("song_list_action", "act", "click_song", "page", analyticsFrom)
                }
            }
            // One helper object serves both child-view clicks and whole-row clicks.
            adapter.setOnItemChildClickListener(mAudioListViewPresenter)
            adapter.onItemClickListener = mAudioListViewPresenter
            adapter.onItemLongClickListener =
                object : BaseQuickAdapter.OnItemLongClickListener {
                    // Logs the hold, then opens the edit screen at the pressed position. Returning
                    // true marks the long press as handled.
                    override fun onItemLongClick(
                        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                        view: View,
                        position: Int
                    ): Boolean {
                        EventTracker.getInstance()
                            .logEventPairs("song_list_action", "act", "hold_song", "page", analyticsFrom)
                        enterEdit(position)
                        return true
                    }
                }
        } else {
            // The helper and listeners from the first creation stay in place. Only a new layout
            // manager is needed, because the RecyclerView is new.
            val rvAudioList = requireView().findViewById<RecyclerView>(R.id.zu)
            if (rvAudioList.adapter == null) {
                mLayoutManager = CatchLinearLayoutManager(context)

                rvAudioList.layoutManager = mLayoutManager
                rvAudioList.adapter = mAdapter
                rvAudioList.itemAnimator = null
            }
        }

    }

    /**
     * Uses the same keys initView reads, so a recreated fragment reloads the same source instead
     * of the arguments' one.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("type", mType)
        outState.putString("list_id", listId)
        super.onSaveInstanceState(outState)
    }

    override fun initEvent() {
        requireView().findViewById<TouchScrollBar>(R.id.a77).setUserScrollListener(object :
            UserScrollListener {
            override fun onDrag() {
                // Every type other than all-audio is logged as "playlist", so a folder view, for
                // example, reports "playlist".
                val from = if (mType == TYPE_ALL_AUDIO) "allsong" else "playlist"
                EventTracker.getInstance()
                    .logEventPairs("index_action", "act", "drag", "from", from)
            }

            override fun onDragEnd() {

            }
        })
        requireView().findViewById<TouchScrollBar>(R.id.a77)
            .setIndicator(CustomIndicator(context), false)
    }

    /**
     * The order matters here. The placeholder must exist before initRecyclerView, the type and id
     * must be restored before the adapter is built with them, and the event handlers are bound
     * before loadData starts a load. Saved state wins over arguments.
     */
    override fun initView(savedInstanceState: Bundle?) {
        stateLayoutContainer = PlaceholderStateView(requireContext(), requireView().findViewById<RecyclerView>(R.id.zu))
            .apply {
        emptyIconRes = R.drawable.empty
        showEmpty(false)
            }

        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type")
            listId = savedInstanceState.getString("list_id", "")
        } else {
            mType = requireArguments().getInt("type")
            listId = requireArguments().getString("list_id", "")
        }
        initRecyclerView()
        requireView().findViewById<TouchScrollBar>(R.id.a77)
            .setRecyclerView(requireView().findViewById<RecyclerView>(R.id.zu))
        stateLayoutContainer!!.setClickListener {
            // Taps on the empty state do nothing for all-audio and the recent playlist. Other
            // lists open the song picker only when UIAudioRepository holds any audio, and
            // otherwise show a toast.
            if (mType == TYPE_ALL_AUDIO || listId == "recent_playlist_id") {
                return@setClickListener
            }

            EventTracker.getInstance()
                .logEventPairs("song_list_action", "act", "emptylist_add_song", "page", analyticsFrom)
            if (UIAudioRepository.allAudios.isNotEmpty()) {
                findNavController().navigateSafe(
                    R.id.action_select_playlist,
                    SelectPlaylistFragment.buildArguments(listId, vm().list)
                )
            } else {
                val msg = getString(R.string.a0_)
                ToastUtils.showToastWithDuration(msg)
            }
        }
        vm().bindVmEventHandler(this, "rename") { it: Any? ->
            onRenameSuccess()
        }
        // A successful load hides the progress, stops the pull-to-refresh spinner and fills the
        // list and header.
        vm().bindVmEventHandler(this, "list_data") { it: Any? ->
            hideLoading()
            requireView().findViewById<SwipeRefreshLayout>(R.id.a00).isRefreshing = false
            showAllFiles()
        }
        vm().bindVmEventHandler(this, "list_data_empty") { it: Any? ->
            c.logDebug(TAG, "AudioListFragment show empty")
            requireView().findViewById<SwipeRefreshLayout>(R.id.a00).isRefreshing = false
            showEmpty()
        }
        loadData()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadData() {
        if (mType == TYPE_ALL_AUDIO) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.a00).apply {
                setColorSchemeColors(
                    SkinResources.getColor(
                        requireContext(),
                        R.color.colorPrimary
                    )
                )
                setOnRefreshListener { vm().refreshAd = true; AudioDataManager.refreshAudio("home_audio") }
            }
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.a00).isEnabled = false
        }
        when (mType) {
            TYPE_ALL_AUDIO -> {
                // Inside MediaManagerListFragment the label keeps whatever value it already had.
                if (parentFragment !is MediaManagerListFragment)
                    analyticsFrom = "allsongs"
                stateLayoutContainer!!.showEmpty(false)
                stateLayoutContainer!!.setEmptyText(getString(R.string.a0_))
                vm().loadAllFiles(this, false)
            }
            TYPE_PLAYLIST -> {
                when (listId) {
                    "all_playlist_id" -> {
                        analyticsFrom = "plist_all"
                        stateLayoutContainer!!.setEmptyText(getString(R.string.a0_))
                    }
                    "recent_playlist_id" -> {
                        analyticsFrom = "plist_recent"
                        stateLayoutContainer!!.setEmptyText(getString(R.string.a0i))
                    }
                    else -> {
                        // For example, "collection_audio_palylist_id" gives "plist_favorite" and
                        // any other id gives "plist_user". Only these user playlists get the
                        // empty-state action button.
                        analyticsFrom = if (listId == "collection_audio_palylist_id") {
                            "plist_favorite"
                        } else {
                            "plist_user"
                        }
                        stateLayoutContainer!!.setEmptyText(getString(R.string.a0a))
                        stateLayoutContainer!!.showAction = true
                        stateLayoutContainer!!.actionMessage = getString(R.string.mj)
                    }
                }
                vm().loadByPlaylistId(this, listId)
            }
            TYPE_AUDIO_FOLDER -> {
                analyticsFrom = "folder_detail"
                vm().loadByAudioFolder(this, listId)
            }
            TYPE_AUDIO_ALBUM -> {
                analyticsFrom = "album_detail"
                vm().loadByAlbumId(this, listId)
            }

            TYPE_AUDIO_ARTIST -> {
                analyticsFrom = "artist_detail"
                vm().loadByArtist(this, listId)
            }

            // These two types leave analyticsFrom unchanged.
            TYPE_LARGEST_FILE -> {
                stateLayoutContainer!!.setEmptyText(getString(R.string.oi))
                vm().loadLargestFile(this)
            }
            TYPE_DOWNLOADED_FILE -> {
                stateLayoutContainer!!.setEmptyText(getString(R.string.oi))
                vm().loadRecentlyDownloaded(this)
            }
        }
    }

    /**
     * Removes items by equality from the view-model list, redraws all rows, and sets the header
     * count to the full list size.
     */
    fun onDeleteSuccess(files: List<UIAudioInfo>) {
        vm().list.removeAll(files)
        mAdapter?.notifyDataSetChanged()
        val audioTotal = getString(R.string.qp)
        requireView().findViewById<TextView>(R.id.a_4).text =
            audioTotal.format(vm().list.size)
        if (vm().list.size == 0) {
            // When the list becomes empty, folder, album and artist screens navigate up, while all
            // other types stay and show the error placeholder.
            if (mType != TYPE_ALL_AUDIO && mType != TYPE_PLAYLIST && mType != TYPE_LARGEST_FILE && mType != TYPE_DOWNLOADED_FILE) {
                findNavController().navigateUp()
            }
            stateLayoutContainer?.showError()
        } else {
            stateLayoutContainer?.showContent()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Called after super, and the helper's loader is cancelled even though the fragment
        // instance may later get a new view.
        mAudioListViewPresenter?.cancelLoader()
    }

    /**
     * Only the all-audio list reacts. It reads the stored sort type (default 0) and direction
     * (default false), passes them to the view model, and reloads through the one-argument
     * loadData, which skips the empty-text, label and refresh setup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        when (event.eventName) {
            "change_audio_sort_ruler" -> {
                if (mType == TYPE_ALL_AUDIO) {
                    val sortType = AudioPreferences.getInt2(
                        "audio_sort_type",
                        0
                    )
                    val desc = AudioPreferences.getBoolean2(
                        "audio_sort_desc",
                        false
                    )
                    vm().updateSortRuler(sortType, desc)
                    loadData(true)
                }
            }
        }
    }

    override fun showLoading() {
        stateLayoutContainer?.showEmpty(false)
    }

    override fun hideLoading() {
        stateLayoutContainer?.hideProgress()
    }

    override fun showMessage(message: String) {
        CommonUtils.noopLog(this, message)
    }

    override fun userEventBus(): Boolean {
        return true
    }

    /**
     * Clears the selection flag on every item, so no item stays selected after a reload. For
     * example, with five items and item 3 playing, lastPlayingPosition becomes 3.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun showAllFiles() {
        val total = vm().list.size
        c.logDebug(TAG, "show data list count = $total")
        for (i in 0 until total) {
            val item = vm().list[i]
            item.isSelected = false
            if (CommonUtils.isPlaying(item)) {
                lastPlayingPosition = i
            }
        }
        stateLayoutContainer?.showContent()
        mAdapter?.setNewData(vm().list)
        initHeaderView()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showEmpty() {
        vm().list.clear()
        mAdapter?.notifyDataSetChanged()
        requireView().findViewById<ConstraintLayout>(R.id.f7)?.visibility = View.GONE
        stateLayoutContainer?.showError()
    }


    /**
     * Reloads the current source without touching labels, empty text or refresh setup. Here the
     * "all_playlist_id" playlist is reloaded with loadAllFiles rather than loadByPlaylistId.
     */
    fun loadData(isForced: Boolean) {
        when (mType) {
            TYPE_ALL_AUDIO -> {
                vm().loadAllFiles(this, false)
            }

            TYPE_PLAYLIST -> {
                if (listId != "all_playlist_id") {
                    vm().loadByPlaylistId(this, listId)
                } else {
                    vm().loadAllFiles(this, false)
                }
            }
            TYPE_AUDIO_FOLDER -> {
                vm().loadByAudioFolder(this, listId)
            }
            TYPE_AUDIO_ALBUM -> {
                vm().loadByAlbumId(this, listId)
            }
            TYPE_AUDIO_ARTIST -> {
                vm().loadByArtist(this, listId)
            }
            TYPE_LARGEST_FILE -> {
                vm().loadLargestFile(this)
            }
            TYPE_DOWNLOADED_FILE -> {
                vm().loadRecentlyDownloaded(this)
            }
        }
    }

    /**
     * Switches the source in place. It scrolls to the top and runs the full loadData, so the label
     * and empty text follow the new type. It needs a view, since requireView throws otherwise.
     */
    fun setType(type: Int) {
        mType = type
        stateLayoutContainer?.showEmpty(false)
        requireView().findViewById<RecyclerView>(R.id.zu)?.let {
            (it.layoutManager)?.scrollToPosition(0)
        }
        loadData()
    }

    override fun onTitleRightViewClick(v: View, id: Int) {
    }

    /**
     * Reached from the "rename" event, the helper's reload, and the rename dialog.
     */
    fun onRenameSuccess() {
        renameDialog?.dismiss()
        renameDialog = null
        loadData(true)
    }

    /**
     * Re-tints the header icon and the refresh spinner with the new skin primary colour.
     */
    override fun onSkinChanged() {
        initLeftIcon()
        requireView().findViewById<SwipeRefreshLayout>(R.id.a00).setColorSchemeColors(
            SkinResources.getColor(
                requireContext(),
                R.color.colorPrimary
            )
        )
    }

    fun hideScrollBar() {
        val scrollBar = requireView().findViewById<TouchScrollBar>(R.id.a77)
        scrollBar?.fadeOut()
    }

    /**
     * The position indexes vm().list, which may hold non-song rows, so it is converted to an index
     * among type-0 items. For example, with [type-1 row, s1, s2, s3], a press at position 2 (s2)
     * gives 1, and a position out of range gives -1.
     */
    fun enterEdit(position: Int) {
        if (vm().list.size == 0) return

        val audioList = vm().list.filter { it.type == 0 }
        val audioMutableList = audioList.toMutableList()
        val indexOf = audioMutableList.indexOf(vm().list.getOrNull(position))
        // "from" is passed only when the parent is MediaManagerListFragment.
        val from = if (parentFragment is MediaManagerListFragment) analyticsFrom else null
        val navController = findNavController()
        val type = mType
        val listId = listId
        val args = Bundle()
        args.putInt("type", type)
        // the edit screen reads its items from this shared cache
        AudioListEditFragment.cacheDataList = audioMutableList.toMutableList()
        args.putString("list_id", listId)
        args.putInt("position", indexOf)
        if (from != null) {
            args.putString("from", from)
        }
        navController.navigateSafe(R.id.action_audio_list_edit, args)
    }

    private fun updateAD() {
        val data = mAdapter?.data ?: return
        val adPosition = data.firstOrNull()?.takeIf { it.type == 1 } ?: return
        adPosition.adObject = if (BillingManager.isPremium()) {
            null
        } else {
            NativeAdManager.getAdInfo("default_native", true) ?: return
        }
        mAdapter?.notifyItemChanged(0)
    }

    /**
     * Only for all-audio with a non-empty list and no ad shown yet. It takes the
     * "feed_native_banner" placement group, or the group under the empty key when that one is
     * missing. Ids containing "banner" are checked with AdGate and the rest with NativeAdManager,
     * and if any is ready, all rows are redrawn.
     */
    override fun onResume() {
        super.onResume()
        if (mType == TYPE_ALL_AUDIO) {
            if (vm().list.isEmpty()) return
            if (vm().hasAdShown()) return
            val hasAd = (BannerPlacementHelper.placementGroups["feed_native_banner"]
                ?: BannerPlacementHelper.placementGroups[""])?.any {
                    if (it.contains("banner")) AdGate.isAdReady(it) else NativeAdManager.isAdReady(it)
                } ?: false
            if (hasAd) {
                requireView().findViewById<RecyclerView>(R.id.zu).adapter?.notifyDataSetChanged()
            }
        }
    }

    companion object {
        const val TYPE_ALL_AUDIO = 5
        const val TYPE_PLAYLIST = 1
        const val TYPE_AUDIO_FOLDER = 2
        const val TYPE_AUDIO_ALBUM = 3
        const val TYPE_AUDIO_ARTIST = 4
        const val TYPE_LARGEST_FILE = 8
        const val TYPE_DOWNLOADED_FILE = 9

        /**
         * The defaults give the all-audio list with "all_playlist_id". Both values go under the
         * keys initView reads, and each newInstance overload forwards here.
         */
        fun create(type: Int = TYPE_ALL_AUDIO, listId: String = "all_playlist_id"): AudioListFragment {
            return AudioListFragment().apply {
                arguments = Bundle().also {
                    it.putInt("type", type)
                    it.putString("list_id", listId)
                }
            }
        }

        @JvmStatic
        fun newInstance(): AudioListFragment {
            return create()
        }

        @JvmStatic
        fun newInstance(type: Int): AudioListFragment {
            return create(type = type)
        }

        @JvmStatic
        fun newInstance(type: Int, listId: String): AudioListFragment {
            return create(type = type, listId = listId)
        }
    }
}
