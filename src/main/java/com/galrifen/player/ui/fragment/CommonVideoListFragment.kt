/*
 * Shows a video list screen whose toolbar buttons, tabs and "keep playing" bar depend on the
 * source passed in the arguments. The steps run in a fixed order. onCreate fetches a cast
 * controller. initView then reads the arguments, puts a VideoListFragment (plus a
 * SonFolderFragment tab for source 0) in a view pager, builds the toolbar icons and hooks cast
 * listeners. Toolbar clicks are routed by view id to view-mode toggling, sort dialogs, the cast
 * device list or a playlist menu. For playlists, each emission of the playlist LiveData triggers a
 * background lookup that shows or hides the keep-playing bar. The cast listeners are removed again
 * in onDestroyView.
 */
package com.galrifen.player.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.ui.publish.CastPlayHelper
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.ui.adapter.ViewPagerFragmentAdapter
import com.galrifen.player.ui.dialog.CreateVideoPlaylistDialog
import com.galrifen.player.ui.dialog.DownloadMorePopupWindow
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.dialog.SortDialog
import com.galrifen.player.ui.widget.RtlViewPager
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.skin.design.SkinMaterialTabLayout
import com.galrifen.tv.listener.CastConnectListener
import com.galrifen.tv.listener.CastController
import com.galrifen.tv.listener.CastDeviceChangeListener
import com.galrifen.tv.model.CastDeviceModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

open class CommonVideoListFragment : BaseTitleFragment() {

    companion object {

        /**
         * Packs arguments under the keys initExtractParams reads back. With the default from of 1,
         * initData takes none of its branches and the toolbar gets the cast, sort and view-type
         * icons.
         */
        fun buildArgs(
            type: Int, title: String, from: Int = 1,  isExternal: Boolean = false, playlistId: String? = null
        ): Bundle {
            return Bundle().apply {
                putInt("type", type)
                putString("title", title)
                putInt("from", from)
                putBoolean("is_external", isExternal)
                putString("playlist_id", playlistId)
            }
        }
    }

    var createTime = System.currentTimeMillis()

    private lateinit var ivChangeType: ImageView
    private lateinit var ivSort: ImageView
    private lateinit var ivMore: ImageView
    lateinit var viewPagerAdapter: ViewPagerFragmentAdapter
    /**
     * Both child references stay null until initFragment runs; sonFolderFragment is only assigned
     * when dataSourceFrom is 0.
     */
    var videoListFragment: VideoListFragment? = null
    var sonFolderFragment: SonFolderFragment? = null

    private lateinit var ivCast: SkinColorPrimaryImageView
    /**
     * Assigned in onCreate; if the plugin loader returns its no-op controller, initView swaps in a
     * real one once the plugin download event fires.
     */
    private lateinit var castDeviceController: CastController
    /**
     * Keeps the cast icon in step with device discovery and logs an impression each time a change
     * leaves at least one device in the list.
     */
    private val onCastDeviceChangeListener = object : CastDeviceChangeListener {
        override fun onDeviceChanged() {
            if (castDeviceController.getCastDeviceList().isEmpty()) {
                ivCast.isVisible = false
            } else {
                ivCast.isVisible = true
                EventTracker.getInstance().logEventPairs("cast_action", "from", "homepage", "imp", "cast_icon_show")
            }
        }
    }

    /**
     * The icon's selected state mirrors the connection, so it stays selected until a disconnect
     * arrives.
     */
    private val onCastConnectListener = object : CastConnectListener {
        override fun onConnected(device: CastDeviceModel) {
            ivCast.isSelected = true
        }

        override fun onDisconnected(device: CastDeviceModel) {
            ivCast.isSelected = false
        }
    }

    /**
     * 是不是外部跳转进来的
     */
    var isExternal: Boolean = false

    /**
     * 0: folder, 2: history, 3: playlist
     */
    var dataSourceFrom = 1
    var toolBarTitle = ""
    var playlistId: String? = null

    /**
     * Timestamp of the last accepted view-type toggle, used by changeViewType as a 400 ms
     * debounce.
     */
    private var lastAnimationTime = 0L

    /**
     * Flips the stored view mode: 1 becomes 0, and any other value becomes 1. Taps within 400 ms
     * of the last accepted one are dropped; for example, taps at t=1000 and t=1300 give 300 ≤ 400,
     * so the second does nothing.
     */
    private fun changeViewType() {
        if (System.currentTimeMillis() - lastAnimationTime > 400L) {
            val changeToGrid = ViewModePrefs.getDefaultViewMode() == 1
            if (changeToGrid) {
                ivChangeType.setImageResource(R.drawable.wf)
            } else {
                ivChangeType.setImageResource(R.drawable.wg)
            }
            // The child list is switched before the preference is written; the event posted
            // afterwards lets other lists pick up the new layout.
            videoListFragment?.changeCurType(if (changeToGrid) 0 else 1)
            ViewModePrefs.setViewMode("", if (changeToGrid) 0 else 1)
            lastAnimationTime = System.currentTimeMillis()
            EventBus.getDefault().post(EventMessage("change_list_gird_type"))
            EventTracker.getInstance()
                .logPageAction("video_list_action", videoListFragment?.page, "click_style")
        }
    }

    /**
     * Relies on initExtractParams having run, since the title and dataSourceFrom decide what is
     * shown. All icons are created in code rather than inflated.
     */
    private fun initToolbar() {
        toolBar.setTitle(toolBarTitle)
        toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        ivCast = SkinColorPrimaryImageView(requireContext())
        ivCast.id = R.id.qr
        ivCast.setImageResource(R.drawable.w7)
        ivChangeType = SkinColorFilterImageView(requireContext())
        ivSort = SkinColorFilterImageView(requireContext())
        ivSort.setImageResource(R.drawable.vm)
        ivMore = SkinColorFilterImageView(requireContext())
        ivMore.id = R.id.qs
        ivMore.setImageResource(R.drawable.wo)
        // Mode values other than 0 or 1 leave the icon unset here; initViewType sets it right
        // after, for any value.
        when (ViewModePrefs.getDefaultViewMode()) {
            0 -> {
                ivChangeType.setImageResource(R.drawable.wf)
            }
            1 -> {
                ivChangeType.setImageResource(R.drawable.wg)
            }
        }

        // Source 2 gets cast and view-type icons, source 3 gets cast, sort and more, and every
        // other source gets cast, sort and view-type.
        toolBar.run {
            if (dataSourceFrom == 2) {
                setRightViews(ivCast, ivChangeType)
            } else if (dataSourceFrom == 3) {
                setRightViews(ivCast, ivSort, ivMore)
            } else {
                setRightViews(ivCast, ivSort, ivChangeType)
            }
        }
    }

    /**
     * Must run after initFragment, so the child list exists, and after initToolbar, so
     * ivChangeType is initialized. Any mode other than 1 shows the same icon as mode 0.
     */
    private fun initViewType() {
        val viewType = ViewModePrefs.getDefaultViewMode()
        if (viewType == 1) {
            ivChangeType.setImageResource(R.drawable.wg)
        } else {
            ivChangeType.setImageResource(R.drawable.wf)
        }
        videoListFragment?.changeCurType(viewType)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.ei
    }

    /**
     * Reads dataSourceFrom and videoListFragment as set by initExtractParams and initFragment;
     * sources other than 0, 2 and 3 record no page view.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (dataSourceFrom == 0) {
            AnalyticsHelper.getInstance()
                .recordEvent("page_view", "page", "folder_detail")
            videoListFragment?.page = "folder_detail"
            videoListFragment?.emptyText = resources.getString(R.string.oz)
        } else if (dataSourceFrom == 2) {
            AnalyticsHelper.getInstance()
                .recordEvent("page_view", "page", "video_history")
            videoListFragment?.page = "video_history"
            videoListFragment?.emptyText = resources.getString(R.string.on)
        } else if (dataSourceFrom == 3) {
            // The playlist id "collection_palylist_id" selects the favorites page name; the sort
            // and more-menu handlers make the same test.
            val page = if (playlistId == "collection_palylist_id")
                "video_favorite_playlist"
            else "video_playlist_detail"
            AnalyticsHelper.getInstance()
                .recordEvent("page_view", "page", page)
            videoListFragment?.page = page
            //获取播放列表
            VideoDataManager.getPlaylistList()
                .observe(this, Observer {
                    // Every emission of the playlist list re-queries this playlist, so the
                    // keep-playing bar follows renames, deletions and new play positions.
                    updateKeepPlayingView()
                })
        }
        // Also runs once straight away; when playlistId is null this just hides the bar.
        updateKeepPlayingView()
    }

    /**
     * Open so subclasses can take parameters from elsewhere; it must run before initFragment and
     * initToolbar.
     */
    open fun initExtractParams() {
        ViewModePrefs.getDefaultViewMode()
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 only applies when there
        // are no arguments at all.
        dataSourceFrom = arguments?.getInt("from") ?: 1
        toolBarTitle = arguments?.getString("title") ?: ""
        isExternal = arguments?.getBoolean("is_external") ?: false
        playlistId = arguments?.getString("playlist_id")
    }

    /**
     * Needs the view to exist, because it looks up the tab layout and pager through requireView.
     */
    open fun initFragment() {
        videoListFragment = VideoListFragment.newInstance(
            dataSourceFrom, toolBarTitle, isExternal, playlistId
        )

        viewPagerAdapter = ViewPagerFragmentAdapter(childFragmentManager, 1)
        viewPagerAdapter.addFragment(
            videoListFragment!!,
            requireContext().getString(R.string.a4f)
        )

        // Only source 0 gets a second page. Index 1 is the SonFolderFragment, which onPageSelected
        // and onBackPressed depend on.
        if (dataSourceFrom == 0) {
            sonFolderFragment = SonFolderFragment.newInstance(toolBarTitle, isExternal)
            viewPagerAdapter.addFragment(
                sonFolderFragment!!,
                requireContext().getString(R.string.k1)
            )
            requireView().findViewById<SkinMaterialTabLayout>(R.id.a58).isVisible = true
            requireView().findViewById<SkinMaterialTabLayout>(R.id.a58).setTabTextColors(
                SkinResources.getColor(requireContext(), R.color.textColorPrimary),
                SkinResources.getColor(requireContext(), R.color.colorPrimary)
            )
            requireView().findViewById<SkinMaterialTabLayout>(R.id.a58)
                .setSelectedTabIndicatorColor(
                    SkinResources.getColor(requireContext(), R.color.colorPrimary)
                )
            requireView().findViewById<RtlViewPager>(R.id.adm).adapter = viewPagerAdapter
            requireView().findViewById<RtlViewPager>(R.id.adm)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // On the second tab, the view-type and sort icons fade out over 300 ms and are
                    // hidden when the fade ends. On the first tab, they are made visible before
                    // fading back in.
                    override fun onPageSelected(position: Int) {
                        if (position == 1) {
                            EventTracker.getInstance()
                                .logEvent(
                                    "page_view",
                                    "page",
                                    "folder_detail_tab"
                                )
                            ivChangeType.animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    ivChangeType.isVisible = false
                                }
                            }).start()
                            ivSort.animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    ivSort.isVisible = false
                                }
                            }).start()
                        } else {
                            ivChangeType.isVisible = true
                            ivSort.isVisible = true
                            // A ViewPropertyAnimator keeps its listener across animations.
                            // Clearing it stops the fade-in from reusing the hide callback and
                            // hiding the icons once it ends.
                            ivChangeType.animate().alpha(1f).setDuration(300).setListener(null).start()
                            ivSort.animate().alpha(1f).setDuration(300).setListener(null).start()
                        }
                    }
                })
            // Linked after the adapter is set, so the tabs take their titles from the strings
            // given to addFragment.
            requireView().findViewById<SkinMaterialTabLayout>(R.id.a58)
                .setupWithViewPager(requireView().findViewById<RtlViewPager>(R.id.adm))
        } else {
            // A single page needs no tabs, so the layout is hidden and the pager shows only the
            // video list.
            requireView().findViewById<SkinMaterialTabLayout>(R.id.a58).isVisible = false
            requireView().findViewById<RtlViewPager>(R.id.adm).adapter = viewPagerAdapter
        }
    }

    /**
     * The order matters: arguments, then child fragments, then toolbar icons, then the view mode.
     * Each step reads state set by the step before it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initExtractParams()
        initFragment()
        initToolbar()
        initViewType()
        // A no-op controller stands in until the cast plugin is present. In that case the icon
        // stays hidden and the real controller is fetched when the "download_cast_plugin_success"
        // key emits.
        if (castDeviceController !is CastPluginLoader.NoOpCastController) {
            initCastDeviceController()
        } else {
            com.google.android.material.internal.c.get("download_cast_plugin_success").observe(this, Observer<Any> {
                castDeviceController = CastPluginLoader.getCastDeviceController(requireContext())
                initCastDeviceController()
            })
            ivCast.isVisible = false
        }
    }

    /**
     * Registers both listeners and sets the icon's first visibility from the current device list;
     * unlike the change listener, this logs no impression.
     */
    fun initCastDeviceController() {
        castDeviceController.addOnCastConnectListener(onCastConnectListener)
        castDeviceController.addOnCastDeviceChangeListener(onCastDeviceChangeListener)
        val castDeviceList = castDeviceController.getCastDeviceList()
        ivCast.isVisible = castDeviceList.isNotEmpty()
    }

    /**
     * On the folder tab, back goes to SonFolderFragment first; a result other than false,
     * including null, counts as handled and stops here.
     */
    override fun onBackPressed() {
        if (requireView().findViewById<RtlViewPager>(R.id.adm).currentItem == 1) {
            if (sonFolderFragment?.needHandleBackPressed() != false) {
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Always true, so back presses are routed to onBackPressed above.
     */
    override fun needHandleBackPressed(): Boolean = true

    /**
     * Runs before initView, so castDeviceController is set by the time initView checks it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        castDeviceController = CastPluginLoader.getCastDeviceController(requireContext())
    }

    /**
     * Dispatches on view id, so each icon must keep the id it was given in initToolbar.
     */
    override fun onTitleRightViewClick(view: View, pos: Int) {
        when (view.id) {
            ivChangeType.id -> {
                changeViewType()
            }
            ivSort.id -> {
                // Playlist screens reuse the page names from initData; every other source reports
                // "folder".
                val pageName = if (dataSourceFrom == 3) {
                    if (playlistId == "collection_palylist_id") "video_favorite_playlist"
                    else "video_playlist_detail"
                } else "folder"
                lifecycleScope.launch(Dispatchers.Main) {
                    if (dataSourceFrom == 3) {
                        // Without a current playlist, no dialog opens.
                        val playlist = videoListFragment?.curPlaylist() ?: return@launch
                        // Sort type 0 is mapped to 5 before it is applied; for example, choosing 0
                        // applies 5, while choosing 3 passes 3 through.
                        SortDialog(requireContext(), 2, pageName, playlist) { type, isReverse ->
                            videoListFragment?.setPlaylistVideoSortType(
                                if (type == 0) 5 else type,
                                isReverse
                            )
                        }.show()
                    } else {
                        SortDialog(
                            requireContext(),
                            0,
                            pageName
                        ) { type: Int, isReverse: Boolean ->
                            videoListFragment?.setAllVideoSortType(type, isReverse)
                            // Posted after the sort is applied, so listeners of this event see the
                            // new sort order.
                            EventBus.getDefault().post(EventMessage("change_video_sort_ruler"))
                        }.show()
                    }
                }

            }
            ivCast.id -> {
                CastPlayHelper.instance.showCastDeviceList(requireContext(), from = "folder")
            }
            ivMore.id -> {
                AnalyticsHelper.getInstance().recordEvent("video_playlist_action", "act", "click_palylist_more")
                // The favorites playlist offers only the first option, so only position 0 (add
                // videos) is reachable there. Other playlists also get rename and delete.
                val list: List<String> = if (playlistId == "collection_palylist_id") {
                    listOf(
                            resources.getString(R.string.ag)
                    )
                } else {
                    listOf(
                            resources.getString(R.string.ag),
                            resources.getString(R.string.gx),
                            resources.getString(R.string.gf)
                    )
                }
                DownloadMorePopupWindow(requireContext(), list) { position, option ->
                    if (!playlistId.isNullOrEmpty()) {
                        // Positions follow the order of the option list built above.
                        when(position) {
                            0 -> {
                                findNavController().navigateSafe(R.id.action_add_playlist_folder_fragment,
                                    Bundle().apply {
                                        putString("playlist_id", playlistId!!)
                                        putString("from", "more_add")
                                    }
                                )
                                AnalyticsHelper.getInstance().recordEvent("video_playlist_action", "act", "click_more_add_videos")
                            }
                            1 -> {
                                AnalyticsHelper.getInstance().recordEvent("video_playlist_action", "act", "click_more_rename")
                                // On rename, the stored title is updated along with the toolbar,
                                // so a later delete prompt shows the new name.
                                CreateVideoPlaylistDialog(playlistId!!, "playlist_top_more") {
                                    toolBarTitle = it.name
                                    toolBar.setTitle(it.name)
                                }.show(parentFragmentManager, "")
                            }
                            2 -> {
                                AnalyticsHelper.getInstance().recordEvent("video_playlist_action", "act", "click_more_delete_playlist")
                                showDeleteTip()
                            }
                        }
                    }
                }.showAtAnchor(ivMore, requireView().findViewById<ConstraintLayout>(R.id.a0t))
            }
        }
    }

    /**
     * Formats the current title into the prompt. Confirming deletes the playlist and leaves this
     * screen; cancelling does nothing.
     */
    fun showDeleteTip() {
        val content = String.format(getString(R.string.gp), toolBarTitle)
        val leftContent = resources.getString(R.string.g_)
        NormalTipDialog(requireContext(), leftContent, content,
            object: NormalTipDialog.NormalClickCallback {
                override fun onConfirm() {
                    VideoDataManager.deletePlaylist(playlistId ?: "")
                    findNavController().navigateUp()
                }

                override fun onCancel() {
                }
            }).show()
    }

    /**
     * Looks the playlist up on the IO dispatcher and touches views on Main. With no playlistId the
     * bar is hidden at once. When the lookup finds nothing, the bar is left as it was.
     */
    fun updateKeepPlayingView() {
        playlistId?.let { playlistId1 ->
            lifecycleScope.launch(Dispatchers.IO){
                val playlist = VideoDataManager.queryPlaylistById(playlistId1) ?: return@launch
                withContext(Dispatchers.Main){
                    // An empty last-played id hides the bar. Otherwise the bar is shown, the
                    // last-played video is highlighted and both click targets start keepPlay.
                    if (playlist.lastPlayVideoId.isNullOrEmpty()) {
                        requireView().findViewById<ConstraintLayout>(R.id.f_).isVisible = false
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.f_).isVisible = true
                        videoListFragment?.gridAdapter
                            ?.highLightVideoId = playlist.lastPlayVideoId
                        // A full refresh so the new highlight is redrawn on whichever item holds
                        // it.
                        videoListFragment?.gridAdapter?.notifyDataSetChanged()
                        requireView().findViewById<ImageView>(R.id.q_).setOnClickListener {
                            keepPlay()
                        }

                        requireView().findViewById<TextView>(R.id.a_9).setOnClickListener {
                            keepPlay()
                        }
                    }
                }
            }
        } ?: run {
            requireView().findViewById<ConstraintLayout>(R.id.f_).isVisible = false
        }

    }

    /**
     * Finds the current playlist and its last play index off the main thread, then opens that item
     * on Main only when it is in range. For example, with 5 items, index 5 or -1 is ignored; with
     * no adapter the size counts as 0, so nothing opens.
     */
    fun keepPlay() {
        AnalyticsHelper.getInstance().recordEvent("video_playlist_action", "act", "click_keep_playing")
        lifecycleScope.launch(Dispatchers.IO) {
            val playlist = videoListFragment?.curPlaylist() ?: return@launch
            val lastPlayIndex = videoListFragment?.lastPlaylistPlayIndex(playlist) ?: return@launch
            if (lastPlayIndex >= 0 && lastPlayIndex < (videoListFragment?.gridAdapter?.data?.size ?: 0)) {
                withContext(Dispatchers.Main) {
                    videoListFragment?.onClickVideoItem(lastPlayIndex, null)
                }
            }
        }
    }

    /**
     * Removes the listeners from whichever controller is current, including one swapped in after
     * the plugin download, so callbacks no longer reach the destroyed view's icon.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        castDeviceController.removeOnCastConnectListener(onCastConnectListener)
        castDeviceController.removeOnCastDeviceChangeListener(onCastDeviceChangeListener)
    }
}
